package com.velridor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import com.velridor.ebotviewer.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data every job rests on: each command the code sends by an R.integer, and each menu item
 * it sends by its id, has an entry in raw/protocol (a missing one is a NullPointerException at
 * run time), and each menu's entries, entry types and ids line up.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTableTest {

	/** The integers that are ports and header bytes rather than protocol keys. */
	private static final List<String> NOT_KEYS = Arrays.asList("ebot_server_port", "video_server_port",
			"pad_device_type", "pad_send_direction", "pad_make_verison");

	private Resources res;

	@Before
	public void load() {
		res = RuntimeEnvironment.getApplication().getResources();
		HimsProtocolManager.loadPack();
	}

	@Test
	public void everyCommandIntegerAndMenuIdHasAProtocolEntry() throws Exception {
		// Every integer resource must be a protocol key. A new integer that is not a key has to be
		// added to NOT_KEYS.
		for (Field field : R.integer.class.getFields()) {
			if (!NOT_KEYS.contains(field.getName()))
				assertNotNull(field.getName(), HimsProtocolManager.getProtocolRes(field.getInt(null)));
		}
		for (Field field : R.array.class.getFields()) {
			// Only arrays with "ids" in their name are checked.
			if (!field.getName().contains("ids"))
				continue;
			for (int id : res.getIntArray(field.getInt(null))) {
				// An id of 0 is skipped, so it needs no protocol entry.
				if (id != 0)
					assertNotNull(field.getName() + " " + id, HimsProtocolManager.getProtocol(id));
			}
		}
	}

	@Test
	public void eachMenusEntriesTypesAndIdsLineUp() throws Exception {
		for (Field field : R.array.class.getFields()) {
			String name = field.getName();
			if (!name.contains("entries") || name.contains("entrytypes"))
				continue;
			int count = res.getStringArray(field.getInt(null)).length;
			// For an array named a_entries, the siblings a_entrytypes and a_ids must have the same
			// length.
			for (String sibling : new String[] { name.replace("entries", "entrytypes"), name.replace("entries", "ids") }) {
				try {
					Field other = R.array.class.getField(sibling);
					// obtainTypedArray reads both string and integer arrays.
					assertEquals(sibling, count, res.obtainTypedArray(other.getInt(null)).length());
				} catch (NoSuchFieldException e) {
					// a pair without entry types, or entries whose ids are named otherwise
				}
			}
		}
	}
}
