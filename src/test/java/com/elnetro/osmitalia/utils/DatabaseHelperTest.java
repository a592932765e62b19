/*
 * Stores one offline course for user 42 through the shared DatabaseHelper and reads it back by
 * course id and user id; a different user asking for the same course gets null.
 */
package com.elnetro.osmitalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnetro.osmitalia.models.OfflineJsonModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void offlineCourseIsKeptForItsUserOnly() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Course id 7 comes first and user 42 fourth, matching the two keys the lookup takes; 3
        // comes back as the lesson number.
        db.insertOfflineGuideCourse("7", "{\"title\":\"Corso\"}", "2026-12-17", "42", "3", "1");

        OfflineJsonModel course = db.getCourseJsonFromId("7", "42");
        assertEquals("{\"title\":\"Corso\"}", course.getJsonString());
        assertEquals("3", course.getLessonNumber());
        assertNull(db.getCourseJsonFromId("7", "43"));
    }
}
