/*
 * Abstract serializable base for the update beans; dump() returns whatever toString() produces,
 * and serialVersionUID is fixed so serialized forms stay compatible.
 */
package com.huawei.gateway.update.bean;

import java.io.Serializable;

/** 
 * 实体类基类
 */ 
public abstract class Bean implements Serializable
{
    /**
     * 序列号值
     */ 
    private static final long serialVersionUID = 6900868161470879522L;

    /**
     * dump
     * 
     * @return 字符串
     */ 
    public String dump()
    {
        return this.toString();
    }

}
