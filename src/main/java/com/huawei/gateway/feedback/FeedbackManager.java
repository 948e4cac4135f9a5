/*
 * Singleton entry point that packages a feedback record and runs its upload off the caller's
 * thread. User feedback carries the message, contact and image paths, and crash reports carry
 * fixed text plus a log file path. Both wrap the record in a FeedbackSubmitTask on
 * ThreadPoolManager and return at once. The listener later gets SUBMIT_STATE_SUCCESS or
 * SUBMIT_STATE_FAILED.
 */
package com.huawei.gateway.feedback;

import com.huawei.gateway.feedback.model.FeedbackBaseInfo;
import com.huawei.multiscreen.MultiScreenApplication;
import com.huawei.mytime.R;

import java.util.List;

public class FeedbackManager {
    // crash log location
    public static final String CRASH_LOG_LOC = "/RuMate/Log/";

    public static final int SUBMIT_STATE_SUCCESS = 0;
    
    public static final int SUBMIT_STATE_FAILED = 1;
    
    private static FeedbackManager mInstance = null;

    /**
     * Created lazily on first call, and then the same instance is returned.
     */
    public static FeedbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new FeedbackManager();
        }
        return mInstance;
    }

    private FeedbackManager() {
        
    }

    /**
     * submit users feedback 
     * @param content user's feedback
     * @param contact user's contact 
     * @param imgs images path  link + name
     */
    public void submitFeedback(String content, String contact, List<String> imgs, 
                               OnSubmitStateListener listener) {
        // The contact string is stored through setEmail, and images are set only when the list is
        // non-empty.
        FeedbackBaseInfo feedbackInfo = new FeedbackBaseInfo.Builder(7).build();
        feedbackInfo.setContent(content);
        feedbackInfo.setEmail(contact);

        if (imgs != null && !imgs.isEmpty()) {
            feedbackInfo.setImages(imgs);
        }

		ThreadPoolManager.getInstance().execute(
                new FeedbackSubmitTask(feedbackInfo, listener));
    }

    public void sendException(String path, OnSubmitStateListener listener) {
        FeedbackBaseInfo feedbackInfo = new FeedbackBaseInfo.Builder(3).build();
        feedbackInfo.setContent(MultiScreenApplication.getInstance().getString(
        	R.string.feedback_exit_exceptionally_one_line));
        feedbackInfo.setEmail("crash.report@mail.example");

 
        // Marks the record to include logcat and points it at the crash log file.
        feedbackInfo.setLogcat(true);
        feedbackInfo.setLogFilePath(path);

        ThreadPoolManager.getInstance().execute(
                new FeedbackSubmitTask(feedbackInfo,listener));
    }


    /**
     * submit result listener 
     */
    public interface OnSubmitStateListener {
        void onSubmitFinish(int status);
    }
}
