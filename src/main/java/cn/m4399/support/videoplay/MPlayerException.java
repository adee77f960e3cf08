/*
 * A checked exception that keeps a player failure as its cause.
 */
package cn.m4399.support.videoplay;

public class MPlayerException extends Exception {
    public MPlayerException(Throwable cause) {
        super(cause);
    }
}
