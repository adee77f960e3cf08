package cn.m4399.ad.control.ui;

public interface BackPressListener {
    /**
     * @return true when the press is consumed.
     */
    boolean onBackPressed();
}
