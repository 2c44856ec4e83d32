/*
 * Mapping Observer to ObserverAccessor in $EventAccessorMap makes the SettingsList's event handler
 * call that accessor's methods for each registered observer. A change to a state model then calls
 * the worker-thread method at once on the thread that made the change, and calls the main-thread
 * method later through the main looper. The first test checks both paths, and that an unregistered
 * observer gets nothing. The second checks how the handler finds the first event id of a state
 * class.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.events.$EventAccessorMap;
import ly.img.android.events.$EventCall_CameraSettings_OUTPUT_PATH;
import ly.img.android.events.$EventCall_CameraSettings_OUTPUT_PATH_MainThread;
import ly.img.android.events.$EventSet;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.FilterSettings;
import ly.img.android.sdk.models.state.manager.EventHandlerInterface;
import ly.img.android.sdk.models.state.manager.SettingsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PESDKEventsTest {

    /**
     * Collects one string per callback, so the tests can check both the order and the thread of
     * each call.
     */
    public static class Observer {
        final List<String> calls = new ArrayList<>();
    }

    /** Hands CameraSettings' OUTPUT_PATH to its observers, with the thread it runs on. */
    public static class ObserverAccessor extends $EventSet
            implements $EventCall_CameraSettings_OUTPUT_PATH, $EventCall_CameraSettings_OUTPUT_PATH_MainThread {
        @Override
        public void onCameraSettings_OUTPUT_PATH() {
            // Iterating the event set visits the observers registered for it.
            for (Object owner : this) ((Observer) owner).calls.add("worker " + getCameraSettings().getExportPrefix());
        }

        @Override
        public void onCameraSettings_OUTPUT_PATH_MainThread() {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            for (Object owner : this) ((Observer) owner).calls.add("main " + getCameraSettings().getExportPrefix());
        }
    }

    @Test
    public void stateChangesReachRegisteredObserversOnTheirThreads() throws InterruptedException {
        $EventAccessorMap.classAccessorsMap.put(Observer.class, ObserverAccessor.class);
        SettingsList settingsList = new SettingsList();
        EventHandlerInterface events = settingsList.getEventHandler();
        Observer gone = new Observer();
        // An anonymous subclass of Observer, which still reaches ObserverAccessor through the map
        // entry for Observer, as the asserts below expect.
        Observer subclassed = new Observer() {};
        events.register(gone);
        events.register(subclassed);
        events.unregister(gone);
        CameraSettings camera = settingsList.getSettingsModel(CameraSettings.class);

        Thread worker = new Thread(() -> camera.setExportPrefix("a").setExportPrefix("b"));
        worker.start();
        worker.join();
        // Both worker-thread calls ran on the worker before join returned.
        assertEquals(Arrays.asList("worker a", "worker b"), subclassed.calls);
        shadowOf(Looper.getMainLooper()).idle();

        // Two changes give a single main-thread call, which reads the latest value "b" once the
        // looper runs.
        assertEquals(Arrays.asList("worker a", "worker b", "main b"), subclassed.calls);
        assertEquals(0, gone.calls.size());
    }

    @Test
    public void observerOffsetIsTheFirstIdOfTheStateClass() {
        EventHandlerInterface events = new SettingsList().getEventHandler();
        assertEquals(PESDKEvents.FilterSettings_STATE_REVERTED, events.getObserverOffset(FilterSettings.class));
        // A class with no events has no offset, and asking for one throws.
        assertThrows(RuntimeException.class, () -> events.getObserverOffset(Object.class));
    }
}
