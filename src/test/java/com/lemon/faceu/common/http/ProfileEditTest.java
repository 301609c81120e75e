/*
 * Tests how HttpSceneEditPersonalInfo handles a reply by calling onSceneSuccess with a hand-built
 * JSON object, with no network involved. setUp initializes the shared AppEnvironment and stores a
 * contact for the account's own uid with nickname "old". Each test can then see whether a reply
 * with ret 0 copies the edited nickname into both the account and that stored contact, and whether
 * a non-zero ret leaves both untouched.
 */
package com.lemon.faceu.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.contact.ContactInfo;
import com.lemon.faceu.common.core.Account;
import com.lemon.faceu.common.core.AppEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ProfileEditTest {

    private Account account;

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        account = AppEnvironment.getInstance().getAccount();
        ContactInfo self = new ContactInfo();
        self.setUid(account.getUid());
        self.setNickname("old");
        account.getContactStorage().update(self);
    }

    @Test
    public void anAcceptedEditUpdatesTheAccountAndItsOwnStoredContact() throws Exception {
        // A one-element array lets the anonymous callback write the result, since captured locals
        // must be effectively final.
        final boolean[] result = {false};
        HttpSceneEditPersonalInfo edit = new HttpSceneEditPersonalInfo(
                new HttpSceneEditPersonalInfo.EditPersonalInfoCallback() {
                    @Override
                    public void onResult(boolean ok) {
                        result[0] = ok;
                    }
                });
        edit.setNickname("Lin");

        // A reply whose ret is 0 is the case treated as an accepted edit.
        edit.onSceneSuccess(null, new JSONObject("{\"ret\":0}"));

        assertTrue(result[0]);
        assertEquals("Lin", account.getNickname());
        assertEquals("Lin", account.getContactStorage().getContact(account.getUid()).getNickname());
    }

    @Test
    public void aRefusedEditChangesNothing() throws Exception {
        // A null callback is passed, so this test passes only if a refused reply is handled
        // without one.
        HttpSceneEditPersonalInfo edit = new HttpSceneEditPersonalInfo(null);
        edit.setNickname("Lin");

        edit.onSceneSuccess(null, new JSONObject("{\"ret\":1}"));

        // A never-updated account nickname is expected to read as an empty string, not null.
        assertEquals("", account.getNickname());
        assertEquals("old", account.getContactStorage().getContact(account.getUid()).getNickname());
        // Also checks that the refused edit created no contact for any other uid.
        assertNull(account.getContactStorage().getContact("someone-else"));
    }
}
