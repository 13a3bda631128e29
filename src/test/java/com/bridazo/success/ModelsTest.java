/*
 * Tests the Category and Story models against the local store: the links between stories and
 * categories, how subcategories are filtered and ordered, sorting by name, lookup of an unknown
 * uid, and replacement when a story is saved again. Each test starts with categories 5, 6 and 7.
 */
package com.bridazo.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ModelsTest extends AppTest {
	@Before
	public void addCategory() throws Exception {
		registerModels();
		new Category(app, new JSONObject("{category_id: 5, name: 'Money'}")).save(app);
	}

	/**
	 * Keeps the list order, so the asserts check order as well as content.
	 */
	private static List<String> titles(List<Story> stories) {
		List<String> titles = new ArrayList<String>();
		for (Story s : stories) {
			titles.add(s.title.get());
		}
		return titles;
	}

	@Test
	public void aStoryAndItsCategoriesSeeEachOther() throws Exception {
		Story s = story("{article_id: 1, title: 'Both', categories: [{category_id: 6}, {category_id: 7}]}");
		story("{article_id: 2, title: 'Other', categories: [{category_id: 5}]}");
		for (int id : new int[] {6, 7}) {
			// Categories 6 and 7 each list only "Both"; "Other" belongs to 5.
			assertEquals(List.of("Both"), titles(Category.objects(app).get(id).getStories(app).all().toList()));
		}
		// "+name" sorts ascending, so Health comes before Leadership.
		List<Category> cats = Story.objects(app).get(s.uid.get()).getCategories(app).all().orderBy("+name").toList();
		assertEquals(List.of("Health", "Leadership"), List.of(cats.get(0).name.get(), cats.get(1).name.get()));
	}

	@Test
	public void subCategoryKeepsItsKindAndClientsNewestFirst() throws Exception {
		story("{article_id: 1, title: 'old', client_id: 0, publish_date: '2012-01-01T00:00:00+0000', categories: [{category_id: 6}]}");
		story("{article_id: 2, title: 'new', client_id: 0, publish_date: '2012-03-01T00:00:00+0000', categories: [{category_id: 6}]}");
		story("{article_id: 3, title: 'mine', client_id: 7, publish_date: '2012-02-01T00:00:00+0000', categories: [{category_id: 6}]}");
		story("{article_id: 4, title: 'theirs', client_id: 9, publish_date: '2012-04-01T00:00:00+0000', categories: [{category_id: 6}]}");
		story("{audio_id: 5, title: 'audio', client_id: 0, publish_date: '2012-05-01T00:00:00+0000', categories: [{category_id: 6}]}");
		story("{article_id: 6, title: 'elsewhere', client_id: 0, categories: [{category_id: 7}]}");
		Category cat = Category.objects(app).get(6);
		// With no client given, only client 0 articles count, newest first: new (March), then old
		// (January). mine (7), theirs (9), the audio story and category 7's story are all left
		// out.
		assertEquals(List.of("new", "old"), titles(cat.getSubCategory(app, "article").toList()));
		// With client 7, its story joins by date: new (March), mine (February), old (January).
		// theirs stays out.
		assertEquals(List.of("new", "mine", "old"), titles(cat.getSubCategory(app, "article", 7).toList()));
		// Client 0 gives the same list as no client.
		assertEquals(List.of("new", "old"), titles(cat.getSubCategory(app, "article", 0).toList()));
		assertEquals(1, cat.getSubCategory(app, "audio").count());
	}

	@Test
	public void categoriesSortByName() {
		List<Category> cats = Category.objects(app).all().orderBy("+name").toList();
		assertEquals(List.of("Health", "Leadership", "Money"), List.of(cats.get(0).name.get(), cats.get(1).name.get(), cats.get(2).name.get()));
	}

	@Test
	public void unknownIdIsNullAndSavingAgainReplaces() throws Exception {
		// An unknown uid gives null rather than throwing.
		assertNull(Story.objects(app).get(100001));
		story("{article_id: 1, title: 'first', categories: [{category_id: 6}]}");
		// The same article_id replaces the stored story, and a body makes loaded TRUE.
		story("{article_id: 1, title: 'second', body: 'text'}");
		List<Story> all = Story.objects(app).all().toList();
		assertEquals(1, all.size());
		assertEquals("second", all.get(0).title.get());
		assertEquals(Boolean.TRUE, all.get(0).loaded.get());
		// The link to category 6 made by the first save is still there after the second save,
		// which has no categories.
		assertEquals(List.of("second"), titles(Category.objects(app).get(6).getStories(app).toList()));
	}
}
