// Stand-in for the Play services app invites (the service can't be had here).
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteInvitation {
    /** The ids of the sent invitations that the result intent carries. */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        // resultCode is ignored; the library gives ids only on success.
        return result == null ? new String[0] : result.getStringArrayExtra("invitation_ids");
    }
}
