/*
 * Tests the article edit requests directly, without any screen. Each test builds
 * ArticlePublishOptions, runs execute with createRequestParams, and checks both the returned
 * CmsViewResponse and the board's first article. Attachment files are made in a TemporaryFolder
 * with short text content, and a refused file must leave the article and the pending attachments
 * untouched.
 */
package com.ixvetec.server.requests.apimethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvetec.Board;
import com.ixvetec.model.beans.ArticlePublishOptions;
import com.ixvetec.model.beans.CmsCategory;
import com.ixvetec.model.beans.CmsViewResponse;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmsEditArticleServerRequestTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Board.reset();
		// Edits are made as alice.
		Board.signIn("alice", "alice123");
	}

	private String file(String name) throws Exception {
		File file = folder.newFile(name);
		// Each file's content is "content of " followed by its name.
		Files.write(file.toPath(), ("content of " + name).getBytes("UTF-8"));
		return file.getPath();
	}

	private static JSONObject article() throws Exception {
		// Both tests edit content "10", which the board keeps as its first article.
		return Board.state().getJSONArray("articles").getJSONObject(0);
	}

	@Test
	public void editingPublishesTheArticleWithItsFilesAndASecondEditSeesThem() throws Exception {
		ArticlePublishOptions options = new ArticlePublishOptions("10", "20", "Posting guide", "How to post",
				List.of(new CmsCategory("2")), 1766000000L, false, 0);
		CmsViewResponse article = new CmsEditArticleServerRequest(options, List.of(file("notes.txt"), file("pic.png")))
				.execute(CmsEditArticleServerRequest.createRequestParams()).getResponseContent();
		assertEquals("10", article.getContentId());
		assertEquals("Posting guide", article.getTitle());
		assertEquals("How to post", article.getMessage());
		assertTrue(article.isPublished());
		// Attachments come back by file name, not by their folder paths.
		assertEquals(List.of("notes.txt", "pic.png"), article.getAttachments());
		JSONObject state = article();
		assertEquals("[\"2\"]", state.getJSONArray("categories").toString());
		assertEquals(1766000000L, state.getLong("publishdate"));
		assertEquals(0, state.getInt("allowcomments"));
		assertEquals(2, state.getJSONArray("attachments").length());

		options = new ArticlePublishOptions("10", "20", "Draft guide", "Later", new ArrayList<CmsCategory>(),
				1766000000L, true, 1);
		// The second edit sends no files and no categories: the earlier attachments stay, but the
		// stored categories are cleared.
		article = new CmsEditContentServerRequest(options, new ArrayList<String>())
				.execute(CmsEditContentServerRequest.createRequestParams()).getResponseContent();
		assertEquals("Draft guide", article.getTitle());
		assertFalse(article.isPublished());
		assertEquals(List.of("notes.txt", "pic.png"), article.getAttachments());
		assertEquals(0, article().getJSONArray("categories").length());
	}

	@Test
	public void aRefusedFileStopsThePublish() throws Exception {
		ArticlePublishOptions options = new ArticlePublishOptions("10", "20", "Posting guide", "How to post",
				new ArrayList<CmsCategory>(), 1766000000L, true, 0);
		ServerRequestResponse<CmsViewResponse> response = new CmsEditArticleServerRequest(options,
				List.of(file("run.exe"))).execute(CmsEditArticleServerRequest.createRequestParams());
		assertNull(response.getResponseContent());
		assertEquals("upload_invalid_file", response.getError().getErrorCode());
		assertEquals("Getting started", article().getString("title"));
		assertEquals(0, Board.state().getJSONObject("pending_attachments").length());
	}
}
