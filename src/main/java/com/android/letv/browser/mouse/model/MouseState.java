/*
 * Process-wide holder for the pointer's maximum X and Y and its per-press step. MouseMotionImpl
 * writes it and MouseController reads it, both through getInstance.
 */
package com.android.letv.browser.mouse.model;

/**
 * 封转Mouse的几个状态 核心成员变量：最大位置坐标轴，每次点击的位移等
 * 
 */
public class MouseState {

    private int maxX;
    private int maxY;
    private int step;
    private static MouseState instance;

    private MouseState() {
    }

    public static MouseState getInstance() {
        if (instance == null) {
            synchronized (MouseState.class) {
                if (instance == null) {
                    instance = new MouseState();
                }
            }
        }
        return instance;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getScaledStep() {
        // Truncated 1.5 times the step, so 24 gives 36 and 17 gives 25.
        return (int) (step * 1.5);
    }

}
