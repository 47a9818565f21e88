package pl.com.rennemex.java;

public final class R {
    private R() {
    }
}
