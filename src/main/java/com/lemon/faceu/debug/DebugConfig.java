/*
 * Holds sampling settings for five debug monitors (CPU, memory, FPS, network and IO), plus
 * reporting and flush timing. Instances come from create() and are adjusted through setters that
 * each return the same instance so calls chain, e.g.
 * DebugConfig.create(ctx).setCpuIntervalMs(500).setFpsEnabled(false). The object stays mutable
 * after creation.
 */
package com.lemon.faceu.debug;

import android.content.Context;

/**
 * 调试基础配置，包含默认值和链式 setter。
 */
public class DebugConfig {

    /**
     * Every monitor starts from these CPU defaults: one sample per 1000 ms, at most 5 retained,
     * and enabled.
     */
    private static final int DEFAULT_CPU_INTERVAL_MS = 1000;
    private static final int DEFAULT_CPU_MAX_SAMPLES = 5;

    private static final boolean DEFAULT_CPU_ENABLED = true;

    private Context mContext;
    private int cpuIntervalMs = DEFAULT_CPU_INTERVAL_MS;
    private int cpuMaxSamples = DEFAULT_CPU_MAX_SAMPLES;
    private boolean cpuEnabled = DEFAULT_CPU_ENABLED;

    /**
     * Memory, FPS, network and IO reuse the CPU default constants, so editing one of those
     * constants changes the defaults of all five monitors.
     */
    private int memIntervalMs = DEFAULT_CPU_INTERVAL_MS;
    private int memMaxSamples = DEFAULT_CPU_MAX_SAMPLES;
    private boolean memEnabled = DEFAULT_CPU_ENABLED;

    private int fpsIntervalMs = DEFAULT_CPU_INTERVAL_MS;
    private int fpsMaxSamples = DEFAULT_CPU_MAX_SAMPLES;
    private boolean fpsEnabled = DEFAULT_CPU_ENABLED;

    private int netIntervalMs = DEFAULT_CPU_INTERVAL_MS;
    private int netMaxSamples = DEFAULT_CPU_MAX_SAMPLES;
    private boolean netEnabled = DEFAULT_CPU_ENABLED;

    private int ioIntervalMs = DEFAULT_CPU_INTERVAL_MS;
    private int ioMaxSamples = DEFAULT_CPU_MAX_SAMPLES;
    private boolean ioEnabled = DEFAULT_CPU_ENABLED;

    /**
     * Reporting is on by default, with a 2000 ms flush period and a 5000 ms flush timeout, set
     * independently of the sampling settings.
     */
    private boolean reportEnabled = true;
    private int flushIntervalMs = 2000;
    private int flushTimeoutMs = 5000;

    /**
     * Private, so instances come only from create(). Only the application context is kept, not the
     * one passed in, and a null context throws NullPointerException here.
     */
    private DebugConfig(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DebugConfig create(Context context) {
        return new DebugConfig(context);
    }

    public Context getContext() {
        return mContext;
    }

    /** CPU 采样间隔（ms） */
    public int getCpuIntervalMs() {
        return cpuIntervalMs;
    }

    /**
     * Stores any int as given, including zero or negative; every setter in this class works the
     * same way, without range checks.
     */
    public DebugConfig setCpuIntervalMs(int cpuIntervalMs) {
        this.cpuIntervalMs = cpuIntervalMs;
        return this;
    }

    /** CPU 数据最大保留条数 */
    public int getCpuMaxSamples() {
        return cpuMaxSamples;
    }

    public DebugConfig setCpuMaxSamples(int cpuMaxSamples) {
        this.cpuMaxSamples = cpuMaxSamples;
        return this;
    }

    /** 是否启用 CPU 监控 */
    public boolean isCpuEnabled() {
        return cpuEnabled;
    }

    /**
     * Disabling a monitor leaves its interval and sample count untouched, so enabling it again
     * restores them.
     */
    public DebugConfig setCpuEnabled(boolean cpuEnabled) {
        this.cpuEnabled = cpuEnabled;
        return this;
    }

    /** 内存采样间隔（ms） */
    public int getMemIntervalMs() {
        return memIntervalMs;
    }

    public DebugConfig setMemIntervalMs(int memIntervalMs) {
        this.memIntervalMs = memIntervalMs;
        return this;
    }

    /** 内存数据最大保留条数 */
    public int getMemMaxSamples() {
        return memMaxSamples;
    }

    public DebugConfig setMemMaxSamples(int memMaxSamples) {
        this.memMaxSamples = memMaxSamples;
        return this;
    }

    /** 是否启用内存监控 */
    public boolean isMemEnabled() {
        return memEnabled;
    }

    public DebugConfig setMemEnabled(boolean memEnabled) {
        this.memEnabled = memEnabled;
        return this;
    }

    /** FPS 采样间隔（ms） */
    public int getFpsIntervalMs() {
        return fpsIntervalMs;
    }

    public DebugConfig setFpsIntervalMs(int fpsIntervalMs) {
        this.fpsIntervalMs = fpsIntervalMs;
        return this;
    }

    /** FPS 数据最大保留条数 */
    public int getFpsMaxSamples() {
        return fpsMaxSamples;
    }

    public DebugConfig setFpsMaxSamples(int fpsMaxSamples) {
        this.fpsMaxSamples = fpsMaxSamples;
        return this;
    }

    /** 是否启用 FPS 监控 */
    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    public DebugConfig setFpsEnabled(boolean fpsEnabled) {
        this.fpsEnabled = fpsEnabled;
        return this;
    }

    /** 网络采样间隔（ms） */
    public int getNetIntervalMs() {
        return netIntervalMs;
    }

    public DebugConfig setNetIntervalMs(int netIntervalMs) {
        this.netIntervalMs = netIntervalMs;
        return this;
    }

    /** 网络数据最大保留条数 */
    public int getNetMaxSamples() {
        return netMaxSamples;
    }

    public DebugConfig setNetMaxSamples(int netMaxSamples) {
        this.netMaxSamples = netMaxSamples;
        return this;
    }

    /** 是否启用网络监控 */
    public boolean isNetEnabled() {
        return netEnabled;
    }

    public DebugConfig setNetEnabled(boolean netEnabled) {
        this.netEnabled = netEnabled;
        return this;
    }

    /** 是否启用上报能力 */
    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public DebugConfig setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
        return this;
    }

    /** flush 的周期间隔（ms） */
    public int getFlushIntervalMs() {
        return flushIntervalMs;
    }

    public DebugConfig setFlushIntervalMs(int flushIntervalMs) {
        this.flushIntervalMs = flushIntervalMs;
        return this;
    }

    /** flush 超时（ms） */
    public int getFlushTimeoutMs() {
        return flushTimeoutMs;
    }

    public DebugConfig setFlushTimeoutMs(int flushTimeoutMs) {
        this.flushTimeoutMs = flushTimeoutMs;
        return this;
    }

    /** IO 采样间隔（ms） */
    public int getIoIntervalMs() {
        return ioIntervalMs;
    }

    public DebugConfig setIoIntervalMs(int ioIntervalMs) {
        this.ioIntervalMs = ioIntervalMs;
        return this;
    }

    /** IO 数据最大保留条数 */
    public int getIoMaxSamples() {
        return ioMaxSamples;
    }

    public DebugConfig setIoMaxSamples(int ioMaxSamples) {
        this.ioMaxSamples = ioMaxSamples;
        return this;
    }

    /** 是否启用 IO 监控 */
    public boolean isIoEnabled() {
        return ioEnabled;
    }

    public DebugConfig setIoEnabled(boolean ioEnabled) {
        this.ioEnabled = ioEnabled;
        return this;
    }

}
