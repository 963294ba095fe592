/*
 * Drives QNBleApi under Robolectric the way an app sets it up, and checks the numeric codes its
 * callbacks report. Each test collects codes through record into one list and compares the whole
 * sequence, so the order of the calls is part of what is asserted. Most tests start from
 * Licensed.phone(). settingsTakeEffectBehindTheCheck calls Licensed.begin() partway through, and
 * tearDown calls Licensed.end() after every test. QNBleApi.sdkInitialized is read directly to show
 * that a refused config leaves the SDK uninitialized.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravanex.qnble.utils.BleUtils;
import com.qn.device.constant.CheckStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Setting the SDK up as an app does: initSdk's three forms refuse what can't be their config, the
 * gated calls wait for the check, and the logs and settings reach the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiSetupTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     * record keeps only the code and drops the message.
     */
    private final List<Integer> codes = new ArrayList<>();

    @After
    public void tearDown() {
        Licensed.end();
    }

    private void record(int code, String msg) {
        codes.add(code);
    }

    @Test
    public void initSdkRefusesWhatCannotBeItsConfigAndGatedCallsWait() throws IOException {
        QNBleApi api = Licensed.phone();
        File garbage = new File(context.getFilesDir(), "config.qn");
        Files.write(garbage.toPath(), "not a config".getBytes(StandardCharsets.UTF_8));

        // With a null callback there is nowhere to report, so this call adds nothing. That is why
        // the eight initSdk calls below produce the seven codes asserted.
        api.initSdk("app", "path", null);
        api.initSdk(null, "path", this::record);
        // The cast picks the String-path overload; a bare null would match both the String and the
        // URI three-argument forms and would not compile.
        api.initSdk("app", (String) null, this::record);
        // Each file-based call is wrapped in Licensed.await with a callback that sets done after
        // recording. The asserted order expects that code to be in the list before the next call's
        // code.
        Licensed.await(done -> api.initSdk("app", new File(context.getFilesDir(), "missing.qn").getPath(), (c, m) -> {
            record(c, m);
            done.set(true);
        }));
        Licensed.await(done -> api.initSdk("app", garbage.getPath(), (c, m) -> {
            record(c, m);
            done.set(true);
        }));
        Licensed.await(done -> api.initSdk("app", garbage.toURI(), (c, m) -> {
            record(c, m);
            done.set(true);
        }));
        // The four-argument form takes the config text itself rather than a path, as the
        // packed-content call in the next test shows.
        api.initSdk("app", "", false, this::record);
        api.initSdk("app", "not a config", false, this::record);

        // Traced call by call: null appId gives ERROR_INVALIDATE_APP_ID, a null path gives
        // ERROR_ILLEGAL_ARGUMENT, and a missing file gives ERROR_FIRST_DATA_FILE_URI. The
        // unreadable file gives ERROR_INIT_FILE by path and again by URI. Empty content gives
        // ERROR_ILLEGAL_ARGUMENT, and non-config content gives ERROR_INIT_FILE.
        assertEquals(java.util.Arrays.asList(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), CheckStatus.ERROR_INIT_FILE.getCode(), CheckStatus.ERROR_INIT_FILE.getCode(),
                CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_INIT_FILE.getCode()), codes);
        assertFalse(QNBleApi.sdkInitialized);

        // Cleared so the next assertion sees only the codes from the gated calls.
        codes.clear();
        api.startBleDeviceDiscovery(this::record);
        // Before a successful initSdk, buildUser both reports ERROR_NOT_INIT_SDK and returns null.
        assertNull(api.buildUser("u1", 175, "male", new Date(0), this::record));
        assertEquals(java.util.Arrays.asList(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), CheckStatus.ERROR_NOT_INIT_SDK.getCode()), codes);
    }

    @Test
    public void aConfigMadeWithThePackerStandInIsRefused() throws IOException {
        QNBleApi api = Licensed.phone();
        // Made only to show that it is refused
        String packed = com.yl.pack.YLPacker.pack("{\"app_id\":\"" + Licensed.APP_ID + "\"}");
        File file = new File(context.getFilesDir(), "packed.qn");
        Files.write(file.toPath(), packed.getBytes(StandardCharsets.UTF_8));

        // The packed text reaches initSdk twice, once from a file and once as content, with the
        // same app id that was packed into it. Both attempts end in ERROR_INIT_FILE.
        Licensed.await(done -> api.initSdk(Licensed.APP_ID, file.getPath(), (c, m) -> {
            record(c, m);
            done.set(true);
        }));
        api.initSdk(Licensed.APP_ID, packed, false, this::record);

        assertEquals(java.util.Arrays.asList(CheckStatus.ERROR_INIT_FILE.getCode(), CheckStatus.ERROR_INIT_FILE.getCode()), codes);
        assertFalse(QNBleApi.sdkInitialized);
    }

    @Test
    public void theSdksLogLinesReachTheApp() {
        QNBleApi api = Licensed.phone();
        List<String> lines = new ArrayList<>();
        // lines::add collects every line the SDK logs from here on. The assertion message prints
        // them all when no line matches.
        api.setLogListener(lines::add);
        api.initSdk(null, "path", this::record);
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("initSdk--appId为null")));
    }

    @Test
    public void settingsTakeEffectBehindTheCheck() {
        QNBleApi api = Licensed.phone();
        // Called before Licensed.begin(), this records a non-OK code first. The same call after
        // begin ends the list with OK, so the first and last entries differ.
        api.setNotificationInfo("title", "content", this::record);
        Licensed.begin();
        api.setNotificationInfo("title", "content", this::record);
        assertEquals(CheckStatus.OK.getCode(), (int) codes.get(codes.size() - 1));
        assertTrue(codes.get(0) != CheckStatus.OK.getCode());

        // isSupportAdviser starts true for this context and setIgnoreAdvertise(true) turns it
        // false. The last line sets it back to false so the default the first assert saw returns.
        assertTrue(BleUtils.isSupportAdviser(context));
        api.setIgnoreAdvertise(true);
        assertFalse("scales are not answered by advertising", BleUtils.isSupportAdviser(context));
        api.setIgnoreAdvertise(false);
    }
}
