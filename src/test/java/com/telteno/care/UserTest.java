/*
 * Tests the user list through three routes: MenuActivity's new-user dialog, NewUserActivity's user
 * screen, and CommonMethod's reading and writing of the user file. Helpers first lay down what an
 * earlier run would leave, a users.txt in the cache folder and the chosen user in the TELTENOInfo
 * preferences, and then open the user screen through the menu's button with id 1. Dialog buttons
 * are pressed and the main looper idled, so their handlers finish before the static state in
 * CareActivity (userList, currentSelectName, settings, docFile) is checked. Teardown reuses
 * MenuTest's close.
 */
package com.telteno.care;

import static com.telteno.care.MenuTest.tap;
import static com.telteno.care.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Users: the menu's new-user dialog (job 23), the user screen (job 25), its default-user rule and the user file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTest {

	@After
	public void close() throws Exception {
		// A fresh MenuTest instance serves only to run its teardown.
		new MenuTest().close();
	}

	static String read(File f) throws Exception {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** The user file and chosen user that an earlier run of the app left. */
	static void earlierRun(String users, String current) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the preference is stored before the test opens the menu.
		Files.write(new File(app.getCacheDir(), "users.txt").toPath(), users.getBytes());
		app.getSharedPreferences("TELTENOInfo", 0).edit().putString("user", current).commit();
	}

	/** The user screen as the app opens it: the menu's user button. */
	static NewUserActivity users() throws Exception {
		MenuActivity menu = MenuTest.menu();
		// View id 1 is the menu's user button; newUserDialogInMenu uses id 2 for the new-user
		// dialog.
		menu.findViewById(1).performClick();
		return MenuTest.next(menu, NewUserActivity.class);
	}

	static View row(NewUserActivity users, int i) throws Exception {
		// Rows follow the list's order; for example, with Default,Ann,Bob, row 2 is Bob.
		return Host.<TableLayout>field(users, "scrollTable").getChildAt(i);
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted before the test checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newUserDialogInMenu() throws Exception {
		MenuActivity menu = MenuTest.menu();
		menu.findViewById(2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = Host.field(menu, "newUserEdit");
		// A blank name and then an existing one each leave the dialog open with a hint. The
		// duplicate check runs against userList, which still holds only Default.
		edit.setText("  ");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Please enter a user name", edit.getHint().toString());
		edit.setText("Default");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("This user name already exists", edit.getHint().toString());
		assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
		assertEquals(Arrays.asList("Default"), CareActivity.userList);
		edit.setText("Ann");
		// A new name closes the dialog and becomes current; it is saved in settings, appended to
		// docFile and shown on the menu's user button.
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.getWindow().getDecorView().isAttachedToWindow());
		assertEquals("Ann", CareActivity.currentSelectName);
		assertEquals("Ann", CareActivity.settings.getString("user", ""));
		assertEquals("Default,Ann", read(CareActivity.docFile));
		assertEquals("Ann", text(menu.findViewById(1)));
	}

	@Test
	public void userScreen() throws Exception {
		earlierRun("Default,Ann,Bob", "Ann");
		File bob = new File(CareActivity.saveFolderPath, "Bob");
		bob.mkdirs();
		// Bob's folder holds a file, so the check below shows that deleting a user removes a
		// non-empty folder.
		new File(bob, "a.jpg").createNewFile();
		NewUserActivity users = users();
		// Row 2 is Bob, and removing him leaves Ann current because she is not the one deleted.
		tap(row(users, 2));
		tap(Host.field(users, "deleteUser"));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Default", "Ann"), CareActivity.userList);
		assertEquals("Default,Ann", read(CareActivity.docFile));
		assertFalse(bob.exists());
		assertEquals("Ann", CareActivity.currentSelectName);
		// Tapping newUserText and then ok offers the New user dialog, and cancelling it leaves the
		// screen open.
		tap(Host.field(users, "newUserText"));
		tap(Host.field(users, "okButton"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New user", shadowOf(d).getTitle().toString());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		// Choosing row 0 and ok makes Default current, saves it and finishes the screen.
		tap(row(users, 0));
		tap(Host.field(users, "okButton"));
		assertEquals("Default", CareActivity.currentSelectName);
		assertEquals("Default", CareActivity.settings.getString("user", ""));
		assertTrue(users.isFinishing());
	}

	/** Rule: the default user offers no delete; deleting the current user makes the default one current. */
	@Test
	public void defaultUserRule() throws Exception {
		earlierRun("Default,Ann", "Ann");
		NewUserActivity users = users();
		View delete = Host.field(users, "deleteUser");
		// The delete button is hidden for row 0, Default, and shown for row 1, Ann.
		tap(row(users, 0));
		assertEquals(View.INVISIBLE, delete.getVisibility());
		tap(row(users, 1));
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Ann is the current user, so deleting her makes Default current and stores it in
		// settings.
		tap(delete);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Default"), CareActivity.userList);
		assertEquals("Default", CareActivity.currentSelectName);
		assertEquals("Default", CareActivity.settings.getString("user", ""));
	}

	/** Rule: the user file holds the names joined by commas; reading skips repeats and blanks, and a missing file adds none. */
	@Test
	public void userFileReadAndWrite() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "u.txt");
		// Each write replaces the file's whole content, as the later single Cy shows.
		CommonMethod.writeToFile(f, new ArrayList<>(Arrays.asList("Default", "Ann", "Bob")));
		assertEquals("Default,Ann,Bob", read(f));
		CommonMethod.writeToFile(f, new ArrayList<>(Arrays.asList("Cy")));
		assertEquals("Cy", read(f));
		// Empty, repeated and blank entries, plus Default already in the list, result in just Ann
		// and Bob being added in file order.
		Files.write(f.toPath(), "Ann,,Bob,Ann, ,Default".getBytes());
		ArrayList<String> list = new ArrayList<>(Arrays.asList("Default"));
		CommonMethod.readInStream(f, list);
		assertEquals(Arrays.asList("Default", "Ann", "Bob"), list);
		// Reading a file that does not exist leaves the list at its three names.
		CommonMethod.readInStream(new File(f.getParent(), "none.txt"), list);
		assertEquals(3, list.size());
	}
}
