package unnamed;

import android.os.SystemClock;

public abstract class ClockProvider {
  public static final Clock clock;

  static {
    Clock systemClock;
    // Probe the nanosecond clock once at class load; if that call is unavailable, fall back to the
    // millisecond clock.
    try {
      // Test whether we can call it
      SystemClock.elapsedRealtimeNanos();
      systemClock = new ElapsedRealtimeNanosClock();
    } catch (Throwable t) {
      // Fall back to elapsedRealtime()
      SystemClock.elapsedRealtime();
      systemClock = new ElapsedRealtimeClock();
    }
    clock = systemClock;
  }

  public static Clock getClock() {
    return clock;
  }
}
