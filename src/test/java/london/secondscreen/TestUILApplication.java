package london.secondscreen;

/**
 * The app as Robolectric runs it in tests, which take a Test-named subclass of the manifest's
 * application. Retrofit and OkHttp tell Android by the JVM's name: while the app builds its client
 * they see Android's, so that Retrofit's callbacks come on the main looper as on a device.
 */
public class TestUILApplication extends UILApplication {

    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            super.onCreate();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
