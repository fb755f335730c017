package vulture.module.call;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valvirex.sdk.module.config.SoftConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallModuleProcessorTest {

    /** Calls never set up (no remote) are removed locally, each of them, and the rest still ended. */
    @Test
    public void dropAllCallsRemovesEveryLocalSession() {
        CallModuleProcessor cmp = new CallModuleProcessor(RuntimeEnvironment.getApplication(),
                new SoftConfig(RuntimeEnvironment.getApplication(), "test"), null);
        int first = cmp.startCall("", "", "{}", false, false, false, null);
        int second = cmp.startCall("", "", "{}", false, false, false, null);
        int third = cmp.startCall("9001", "", "{}", false, false, false, null);
        cmp.dropAllCalls("STATE:200", false);
        assertNull(cmp.getSession(first));
        assertNull(cmp.getSession(second));
        assertNotNull(cmp.getSession(third));
    }
}
