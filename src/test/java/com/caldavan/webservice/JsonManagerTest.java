package com.caldavan.webservice;

import static org.junit.Assert.*;

import com.caldavan.AppRunner;
import com.caldavan.util.UtilityFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The upload / UI JSON files: daily batches are appended, session files are replaced. */
@RunWith(AppRunner.class)
public class JsonManagerTest {

	@Test
	public void appendKeepsEveryBatchAndNotAppendReplaces() {
		String path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "daily_1.json").getPath();
		JsonManager.WriteJSONtoFileAppend("[{\"steps\":1}]", path);
		JsonManager.WriteJSONtoFileAppend("[{\"steps\":2}]", path);
		assertEquals("[{\"steps\":1}]\n[{\"steps\":2}]\n", UtilityFile.readFromFile(new File(path)));
		JsonManager.WriteJSONtoFileNotAppend("[{\"steps\":3}]", path);
		assertEquals("[{\"steps\":3}]", UtilityFile.readFromFile(new File(path)));
	}
}
