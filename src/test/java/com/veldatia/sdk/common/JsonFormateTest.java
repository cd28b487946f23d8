/*
 * Checks that JsonFormate.GetJsonString renders set fields as key=value text and leaves out null
 * ones such as mainFile, and that Json2formdate turns an empty JSONObject into an empty string.
 */
package com.veldatia.sdk.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldatia.sdk.models.InsertTaskRequestDetail;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JsonFormateTest {

    @Test
    void nullFieldsAreLeftOutAndAnEmptyObjectGivesNothing() {
        InsertTaskRequestDetail request = new InsertTaskRequestDetail();
        request.inputNdsFile = "1/a.prt";
        String body = JsonFormate.GetJsonString(request);
        assertTrue(body.contains("inputNdsFile=1/a.prt"));
        assertFalse(body.contains("mainFile"));
        assertEquals("", JsonFormate.Json2formdate(new JSONObject()));
    }
}
