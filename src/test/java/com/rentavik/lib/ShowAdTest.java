/*
 * Runs one text-zone banner end to end and checks the listener events, the requests the server
 * logged and the text shown in the view. findText is shared with ThirdPartyTest to read the label
 * a banner displays.
 */
package com.rentavik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rentavik.lib.ui.RentavikView;

import java.util.Arrays;

import org.junit.Test;

/** A banner asks for ads, shows the first one inside itself and tracks the show. */
public class ShowAdTest extends AdTestBase {

    @Test
    public void textAdIsShownAndTracked() {
        RentavikView view = banner("text");
        view.sendRequestForAd();
        awaitEvent("didLoad(rentavik,false)");
        // Waits until exactly one GET of /px/show-text is logged, so the checks below run only
        // after that request.
        await(() -> requests("GET /px/show-text").size() == 1);

        // Equality means exactly these four events in this order, so a second load or a failure
        // event also fails the test.
        assertEquals(Arrays.asList("startRequestToServer", "attemptingToLoad(rentavik)", "finishRequestToServer",
                "didLoad(rentavik,false)"), mEvents);
        assertEquals(1, requests("POST /ad/request").size());
        assertTrue(requests("POST /ad/track").get(0).contains("\"encData\":\"trk-text\""));
        TextView text = findText(view);
        assertEquals("Rent a car today", text.getText().toString());
    }

    /**
     * Depth-first, with children in index order: returns the view itself if it is a TextView, else
     * the first TextView below it, else null. A null view also gives null, since instanceof is
     * false.
     */
    static TextView findText(android.view.View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
