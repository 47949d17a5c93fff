/*
 * Pins the edge cases of the proximity filters and map and of the three management deserializers,
 * reusing GSON and attachments from CloudPluginExampleTest. It runs without Robolectric's runner.
 */
package com.estimote.cloud_plugin;

import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer;
import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId;
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudCommandsDeserializer;
import com.estimote.cloud_plugin.proximity.FilterInvalidIdentifiers;
import com.estimote.cloud_plugin.proximity.FilterNullAttachments;
import com.estimote.cloud_plugin.proximity.ProximityAttachmentsToMap;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.estimote.cloud_plugin.CloudPluginExampleTest.GSON;
import static com.estimote.cloud_plugin.CloudPluginExampleTest.attachments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CloudPluginRulesTest {

    @Test
    public void invalidIdentifiersAreFiltered() throws Exception {
        // Of an identifier "a", a null identifier, a missing one and an empty string, only "a"
        // survives.
        List<ProximityAttachment> kept = FilterInvalidIdentifiers.INSTANCE.apply(attachments(
                "[{\"identifier\":\"a\"},{\"identifier\":null},{},{\"identifier\":\"\"}]"));
        assertEquals(1, kept.size());
        assertEquals("a", kept.get(0).getDeviceId());
    }

    @Test
    public void nullAttachmentsAreDroppedAndBadTagsSkipped() throws Exception {
        // none has no shadow, nulltags has null tags, and notag's tag JSON lacks an attachment
        // key. late has text that is not JSON followed by a valid attachment. Only late is kept,
        // so unparseable tags are skipped and later tags are still read.
        List<ProximityAttachment> kept = FilterNullAttachments.INSTANCE.apply(attachments("["
                + "{\"identifier\":\"none\"},"
                + "{\"identifier\":\"nulltags\",\"shadow\":{\"tags\":null}},"
                + "{\"identifier\":\"notag\",\"shadow\":{\"tags\":[\"{\\\"other\\\":1}\"]}},"
                + "{\"identifier\":\"late\",\"shadow\":{\"tags\":[\"not json\",\"{\\\"attachment\\\":{\\\"floor\\\":\\\"2\\\"}}\"]}}]"));
        assertEquals(1, kept.size());
        ProximityAttachment late = kept.get(0);
        assertEquals("late", late.getDeviceId());
        // A null value matches on the key alone; a different value or an absent key does not
        // match.
        assertTrue(late.hasPair("floor", null));
        assertFalse(late.hasPair("floor", "3"));
        assertFalse(late.hasPair("room", null));
    }

    @Test
    public void laterAttachmentReplacesEarlierOfSameDevice() throws Exception {
        // Both entries share identifier a. The map keeps the later one, whose empty attachment
        // object still counts as an attachment.
        List<ProximityAttachment> both = attachments("[{\"identifier\":\"a\"},"
                + "{\"identifier\":\"a\",\"shadow\":{\"tags\":[\"{\\\"attachment\\\":{}}\"]}}]");
        assertTrue(ProximityAttachmentsToMap.INSTANCE.apply(both).get("a").hasAttachment());
    }

    @Test
    public void meshIdIsNullWhenAnyLevelIsMissingOrNull() {
        // Missing data, null settings, a null mesh_identifier and an empty mesh list each give a
        // null id rather than an exception.
        assertNull(GSON.fromJson("{}", MeshId.class).getMeshId());
        assertNull(GSON.fromJson("{\"data\":{\"settings\":null}}", MeshId.class).getMeshId());
        assertNull(GSON.fromJson("{\"data\":{\"settings\":{\"advertisers\":{\"mesh\":[{\"mesh_identifier\":null}]}}}}",
                MeshId.class).getMeshId());
        assertNull(GSON.fromJson("{\"data\":{\"settings\":{\"advertisers\":{\"mesh\":[]}}}}", MeshId.class).getMeshId());
    }

    @Test
    public void commandsAreEmptyWithoutData() {
        // Missing data gives an empty list, as does calling the deserializer directly on a null
        // element.
        assertEquals(Collections.emptyList(), GSON.fromJson("{}", CloudCommands.class).getCommands());
        assertEquals(Collections.emptyList(),
                new CloudCommandsDeserializer().deserialize(null, null, null).getCommands());
    }

    @Test
    public void meshConfigsFailOnBadEntries() {
        // A null element gives empty configs, but the malformed inputs below must throw.
        assertEquals(Collections.emptyList(),
                new CloudMeshConfigsDeserializer().deserialize(null, null, null).getMeshConfigs());
        // The bad inputs are an object instead of an array, an entry without devices, and an entry
        // without mesh_identifier. fail throws AssertionError, which is not a RuntimeException, so
        // the catch cannot swallow it.
        for (String bad : Arrays.asList("{}", "[{\"mesh_identifier\":1}]", "[{\"devices\":[]}]")) {
            try {
                GSON.fromJson(bad, CloudMeshConfigs.class);
                fail("accepted " + bad);
            } catch (RuntimeException expected) {
            }
        }
    }
}
