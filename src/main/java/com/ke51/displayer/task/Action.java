/*
 * Single-method callback that receives one value of type T.
 */
package com.ke51.displayer.task;

/**
 * 基础操作接口(类比RxJava)
 */
public interface Action<T> {
    void invoke(T t);
}
