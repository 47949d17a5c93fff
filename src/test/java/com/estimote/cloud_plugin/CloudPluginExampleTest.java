/*
 * Walks the cloud plugin through three paths with fixed inputs. The shared Gson parses cloud JSON
 * into mesh ids, commands, mesh configs and proximity attachments. The proximity filters and map
 * reduce a parsed list to one entry per valid device. EstimoteManagementCloud then reads, buffers
 * and acknowledges a mesh message on InMemoryManagementCloudRestApi. Every cloud call is
 * subscribed through await, which idles the main looper until the observer terminates.
 * CloudPluginRulesTest reuses GSON and attachments.
 */
package com.estimote.cloud_plugin;

import android.app.Application;
import android.os.Looper;

import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer;
import com.estimote.cloud_plugin.management.internal.EstimoteManagementCloud;
import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId;
import com.estimote.cloud_plugin.management.internal.rest.InMemoryManagementCloudRestApi;
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudCommandsDeserializer;
import com.estimote.cloud_plugin.management.internal.rest.gson.MeshIdDeserializer;
import com.estimote.cloud_plugin.proximity.FilterInvalidIdentifiers;
import com.estimote.cloud_plugin.proximity.FilterNullAttachments;
import com.estimote.cloud_plugin.proximity.ProximityAttachmentsToMap;
import com.estimote.cloud_plugin.proximity.rest.gson.ProximityAttachmentDeserializer;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud_plugin library's example: its Gson deserializers on cloud responses, the proximity
 * filters and map, and the management cloud client against the in-memory REST stand-in.
 * Run: mvn -B test -Dtest=CloudPluginExampleTest
 * The library needs no app: it runs in a plain Application, on Robolectric for the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPluginExampleTest {

    /**
     * Registering each deserializer by type makes fromJson use the custom code for MeshId,
     * CloudCommands, CloudMeshConfigs and every ProximityAttachment element.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(MeshId.class, new MeshIdDeserializer())
            .registerTypeAdapter(CloudCommands.class, new CloudCommandsDeserializer())
            .registerTypeAdapter(CloudMeshConfigs.class, new CloudMeshConfigsDeserializer())
            .registerTypeAdapter(ProximityAttachment.class, new ProximityAttachmentDeserializer())
            .create();

    /**
     * The anonymous TypeToken keeps the generic element type at runtime, so Gson applies the
     * ProximityAttachment deserializer to each array element.
     */
    static List<ProximityAttachment> attachments(String json) {
        return GSON.fromJson(json, new TypeToken<List<ProximityAttachment>>() {}.getType());
    }

    @Test
    public void example() throws Exception {
        // The id is read from data.settings.advertisers.mesh[0].mesh_identifier, here 42.
        MeshId meshId = GSON.fromJson(
                "{\"data\":{\"settings\":{\"advertisers\":{\"mesh\":[{\"mesh_identifier\":42}]}}}}",
                MeshId.class);
        // The commands are the strings of the data array, in order.
        CloudCommands commands = GSON.fromJson("{\"data\":[\"reboot\",\"blink\"]}", CloudCommands.class);
        // A top-level array of configs, each pairing a mesh identifier with its device ids.
        CloudMeshConfigs meshes = GSON.fromJson(
                "[{\"mesh_identifier\":42,\"devices\":[\"door\",\"desk\"]}]", CloudMeshConfigs.class);
        System.out.println(meshId + "\n" + commands + "\n" + meshes);
        assertEquals(Long.valueOf(42), meshId.getMeshId());
        assertEquals(Arrays.asList("reboot", "blink"), commands.getCommands());
        assertEquals(Arrays.asList("door", "desk"), meshes.getMeshConfigs().get(0).getDevicesIds());

        // Three entries: door has a tag whose string is itself JSON naming room hall, desk has no
        // tags, and the third has no identifier.
        List<ProximityAttachment> devices = attachments("["
                + "{\"identifier\":\"door\",\"shadow\":{\"tags\":[\"{\\\"attachment\\\":{\\\"room\\\":\\\"hall\\\"}}\"]}},"
                + "{\"identifier\":\"desk\",\"shadow\":{\"tags\":[]}},"
                + "{\"shadow\":{\"tags\":[\"{\\\"attachment\\\":{\\\"room\\\":\\\"lab\\\"}}\"]}}]");
        // The identifier filter drops the third entry and the null-attachment filter drops desk,
        // so the map keeps only door.
        Map<String, ProximityAttachment> byDevice = ProximityAttachmentsToMap.INSTANCE.apply(
                FilterNullAttachments.INSTANCE.apply(FilterInvalidIdentifiers.INSTANCE.apply(devices)));
        System.out.println("attachments: " + byDevice.keySet() + " door keys " + byDevice.get("door").getKeys());
        assertEquals(1, byDevice.size());
        assertTrue(byDevice.get("door").hasPair("room", "hall"));

        // The server has device door on mesh 42, and mesh 42 holds a message with bytes 0x3a and
        // 0xff and settings version 7.
        InMemoryManagementCloudRestApi server = new InMemoryManagementCloudRestApi();
        server.addDevice("door", 42L);
        server.putMeshMessage(42L, new byte[]{0x3a, -1}, 7);
        EstimoteManagementCloud cloud = new EstimoteManagementCloud(server);
        // values().get(0) takes the single message emitted for door.
        CloudMeshMessage message = await(cloud.getMeshMessageForDevice(new CloudDeviceId("door")).test()).values().get(0);
        // The buffered data is stored as hex, so bytes 0x3a and -1 (0xff) become "3aff".
        await(cloud.putMeshMessageBuffer(message).test());
        // Records the message's settings version, 7, against door on the server.
        await(cloud.updateSettingsVersion("door", message).test());
        System.out.println("mesh " + message.getMeshId() + " message v" + message.getSettingsVersion()
                + " buffered as " + server.getMeshBuffers().get(42L));
        assertEquals(42L, message.getMeshId());
        assertArrayEquals(new byte[]{0x3a, -1}, message.getData());
        assertEquals("3aff", server.getMeshBuffers().get(42L));
        assertEquals(Integer.valueOf(7), server.getDeviceSettingsVersions().get("door"));
    }

    /** A device without a mesh, or whose mesh has no message, gets an empty completion. */
    @Test
    public void noMeshOrNoMessageCompletesEmpty() {
        // Three cases: alone has no mesh, quiet is on mesh 5 with no message stored, and unknown
        // was never added. Only the unknown device produces an error.
        InMemoryManagementCloudRestApi server = new InMemoryManagementCloudRestApi();
        server.addDevice("alone", null);
        server.addDevice("quiet", 5L);
        EstimoteManagementCloud cloud = new EstimoteManagementCloud(server);
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("alone")).test()).assertComplete().assertNoValues();
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("quiet")).test()).assertComplete().assertNoValues();
        await(cloud.getMeshMessageForDevice(new CloudDeviceId("unknown")).test())
                .assertError(NoSuchElementException.class);
    }

    /** Results come on the main thread: runs its looper until the call has ended. */
    static <T> TestObserver<T> await(TestObserver<T> observer) {
        // Five seconds at most; yielding between idles lets other threads run. If the deadline
        // passes first, assertTerminated fails the test.
        long deadline = System.currentTimeMillis() + 5000;
        while (!observer.isTerminated() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return observer.assertTerminated();
    }
}
