package cloud.prirolix.spark;

import com.google.inject.*;

/** Holds the one Guice injector of the launcher. */
public final class GuiceInjectorFactory {
    private static final Injector injector = Guice.createInjector();

    public static Injector getInjector() {
        return injector;
    }
}
