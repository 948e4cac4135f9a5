/*
 * Runnable that carries one feedback record and its listener onto a pool thread. When run, it
 * passes both to Feedback.addFeedback, and a null record makes run do nothing.
 */
package com.huawei.gateway.feedback;

import com.huawei.gateway.feedback.model.FeedbackBaseInfo;

public class FeedbackSubmitTask implements Runnable {
    private FeedbackBaseInfo mFeedbackInfo = null;
    private FeedbackManager.OnSubmitStateListener mListener = null;

    public FeedbackSubmitTask(FeedbackBaseInfo feedbackInfo, 
        FeedbackManager.OnSubmitStateListener listener) {
        mFeedbackInfo = feedbackInfo;
        mListener = listener;
    }

    @Override
    public void run() {
        add();
    }

    private void add() {
        if (mFeedbackInfo != null) {
            Feedback.addFeedback(mFeedbackInfo, mListener);
        }
    }
}
