package com.gardalio.mobile.android.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gardalio.mobile.android.AppStart;
import com.gardalio.mobile.android.bizdata.DataType;
import com.gardalio.mobile.android.database.DatabaseAccessObject;
import com.gardalio.mobile.android.database.JSData;
import com.gardalio.stub.WebServiceStandIn;

/**
 * The login-script update: the service's script (version 1.1 at the stand-in) replaces the
 * stored one only when its version is higher than the stored version, 1.0 when none is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJsUpdaterTest {

	@Before
	public void startService() {
		AppStart.install();
		WebServiceStandIn.start();
	}

	@Test
	public void onlyAHigherVersionReplacesTheStoredScript() throws IOException {
		// With nothing stored, the stored version counts as 1.0, so the service's 1.1 script is
		// saved.
		assertTrue(new CloudJsUpdater(null).doInBackground());
		assertEquals(WebServiceStandIn.SCRIPT_VERSION, stored().getVersion());
		// The saved script is the cgps.js asset with the service's script end appended.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/cgps.js")), StandardCharsets.UTF_8)
				+ WebServiceStandIn.SCRIPT_END, stored().getJs());

		// An equal or higher stored version keeps the stored script; only a lower one is replaced.
		assertEquals("kept", update("1.1"));
		assertEquals("kept", update("1.2"));
		assertTrue(update("1.0").startsWith("/*"));
	}

	@Test
	public void aVersionThatIsNotADecimalNumberIsNotNewer() {
		// versionAnswer is static, so the finally restores it for the other tests.
		WebServiceStandIn.versionAnswer = "1.2.3";
		try {
			// "1.2.3" is not a decimal number, so even over a stored 1.0 nothing is replaced.
			assertEquals("kept", update("1.0"));
		} finally {
			WebServiceStandIn.versionAnswer = WebServiceStandIn.SCRIPT_VERSION;
		}
	}

	/** Stores a script of the version, runs the update and answers the script stored after it. */
	private static String update(String version) {
		JSData js = new JSData();
		js.setJs("kept");
		js.setVersion(version);
		// Removed first so that the entry read back is exactly this one.
		DatabaseAccessObject.getInstance().removeDataObject(DataType.OTHER, "JScriptKey");
		DatabaseAccessObject.getInstance().insertDataObject(DataType.OTHER, "JScriptKey", js);
		new CloudJsUpdater(null).doInBackground();
		return stored().getJs();
	}

	private static JSData stored() {
		return DatabaseAccessObject.getInstance().getDataObject(DataType.OTHER, "JScriptKey", JSData.class);
	}
}
