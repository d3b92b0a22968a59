/*
 * Checks where DreamDao puts dreams, tags and hashtags for one signed-in user. Each test resets
 * the database, signs in, writes through the DAO, runs the main looper, and reads the whole
 * users/<uid> node back. read turns a one-time listener into a return value. Saving, editing with
 * tag cleanup, saveTag on names already stored, and ordering by dreamDateReverse are covered.
 */
package com.melnerel.somnio.dao;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.melnerel.somnio.TestSupport;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.models.domain.TagModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DreamDaoTest {

    /**
     * DreamScreensTest imports this statically. The one-element array lets the anonymous listener
     * hand its snapshot out. onCancelled rethrows the database error, so a refused read fails the
     * test during the idle call below.
     */
    public static DataSnapshot read(Query query) {
        final DataSnapshot[] result = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { result[0] = s; }
            public void onCancelled(DatabaseError e) { throw e.toException(); }
        });
        // The snapshot is delivered through the main looper, so without this idle result[0] would
        // still be null when returned.
        TestSupport.idle();
        return result[0];
    }

    /**
     * users/<uid> holds dreams, tags and hashtags as children, so one read of it shows every link
     * the tests check.
     */
    static Query user(String uid) {
        return FirebaseDatabase.getInstance().getReference("users").child(uid);
    }

    /**
     * Hashtags are not passed here. The first test shows they come from '#' words in the text. The
     * tag names go in as a modifiable ArrayList, and the key saveNewDream returns identifies the
     * dream afterwards.
     */
    static String save(DreamDao dao, String text, long date, String... tags) {
        DreamModel dream = new DreamModel();
        dream.setDreamText(text);
        dream.setDreamDate(new Date(date));
        String key = dao.saveNewDream(dream, new ArrayList<>(Arrays.asList(tags)));
        TestSupport.idle();
        return key;
    }

    // The dream is stored under the user with both maps, and its tag and hashtag link back to it.
    @Test
    public void saveNewDreamStoresDreamAndLinksTags() throws Exception {
        TestSupport.reset();
        String uid = TestSupport.signIn("a@x");
        String key = save(new DreamDao(uid), "I flew #sky", 1000000L, "lucid");
        DataSnapshot user = read(user(uid));
        DreamModel dream = user.child("dreams/" + key).getValue(DreamModel.class);
        assertEquals("I flew #sky", dream.getDreamText());
        // The date was set as 1000000 ms but reads back as 1000, so getDreamDate reports seconds:
        // 1000000 / 1000 = 1000.
        assertEquals(1000L, dream.getDreamDate());
        assertEquals(Boolean.TRUE, dream.getTagMap().get("lucid"));
        // The hashtag key is the word after '#', without the sign: "#sky" gives "sky".
        assertEquals(Boolean.TRUE, dream.getHashtagMap().get("sky"));
        assertTrue(user.child("tags/lucid/dreamMap").hasChild(key));
        assertTrue(user.child("hashtags/sky/dreamMap").hasChild(key));
    }

    // Dropped links go; a tag left empty is removed, one still used by another dream stays.
    @Test
    public void updateDreamUnlinksDroppedTagsAndCleansEmptyOnes() throws Exception {
        TestSupport.reset();
        String uid = TestSupport.signIn("a@x");
        DreamDao dao = new DreamDao(uid);
        // Dream a has lucid, shared, #sky and #sea, while b has shared and #sea. Editing a down to
        // shared and #sea therefore leaves lucid and sky with no dreams, but shared and sea still
        // hold b.
        String a = save(dao, "#sky #sea", 1000000L, "lucid", "shared");
        String b = save(dao, "#sea", 2000000L, "shared");
        // Starts from the stored model, so the edit sees the maps that saveNewDream wrote.
        DreamModel dream = read(dao.getBaseReference().child(a)).getValue(DreamModel.class);
        dream.setDreamText("#sea");
        dao.updateDream(dao.getBaseReference().child(a), dream, new ArrayList<>(Arrays.asList("shared")));
        TestSupport.idle();
        DataSnapshot user = read(user(uid));
        DreamModel stored = user.child("dreams/" + a).getValue(DreamModel.class);
        assertEquals(Arrays.asList("shared"), new ArrayList<>(stored.getTagMap().keySet()));
        assertEquals(Arrays.asList("sea"), new ArrayList<>(stored.getHashtagMap().keySet()));
        assertFalse(user.child("tags").hasChild("lucid"));
        assertFalse(user.child("hashtags").hasChild("sky"));
        assertTrue(user.child("tags/shared/dreamMap").hasChild(a));
        assertTrue(user.child("tags/shared/dreamMap").hasChild(b));
        assertTrue(user.child("hashtags/sea/dreamMap").hasChild(b));
    }

    // saveTag keeps a stored tag or hashtag of the same name with its dreams, and writes a new one.
    @Test
    public void saveTagKeepsAnExistingTag() throws Exception {
        TestSupport.reset();
        String uid = TestSupport.signIn("a@x");
        String key = save(new DreamDao(uid), "I flew #sky", 1000000L, "lucid");
        // saveTag returns the tag's name, which is also its key under tags or hashtags.
        assertEquals("lucid", new TagDao(uid).saveTag(new TagModel("lucid")));
        assertEquals("sky", new HashtagDao(uid).saveTag(new TagModel("sky")));
        new TagDao(uid).saveTag(new TagModel("fresh"));
        TestSupport.idle();
        DataSnapshot user = read(user(uid));
        // The dream link is still there, so saveTag did not overwrite the stored lucid entry with
        // an empty one.
        assertTrue(user.child("tags/lucid/dreamMap").hasChild(key));
        assertTrue(user.child("hashtags/sky/dreamMap").hasChild(key));
        assertTrue(user.child("tags").hasChild("fresh"));
    }

    // Ordering by dreamDateReverse lists the dreams newest first, whatever the order of writing.
    @Test
    public void dreamDateReverseOrdersNewestFirst() throws Exception {
        TestSupport.reset();
        DreamDao dao = new DreamDao(TestSupport.signIn("a@x"));
        // The dreams are written out of date order, so the result below depends on the stored sort
        // field and not on insertion order.
        save(dao, "old", 1000000L);
        save(dao, "new", 9000000L);
        save(dao, "mid", 5000000L);
        List<String> texts = new ArrayList<>();
        // The query sorts ascending by dreamDateReverse, and the result comes out newest first, so
        // that field falls as the date rises.
        for (DataSnapshot s : read(dao.getBaseReference().orderByChild("dreamDateReverse")).getChildren()) {
            texts.add(s.getValue(DreamModel.class).getDreamText());
        }
        assertEquals(Arrays.asList("new", "mid", "old"), texts);
    }
}
