/*
 * Drives a whole app start under Robolectric and prints what the home screen shows. The server
 * starts first so that the launch's network calls get answers, and Host.launch returns the
 * MainActivity. The toolbar, drawer menu and home list are then read from the real views. Nothing
 * is asserted, so only an exception fails the run, and the finally block stops the server either
 * way.
 */
package com.sydavio.ralratia;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.model.Module;
import com.sydavio.model.Value;
import com.sydavio.stub.StandInServer;
import com.sydavio.ui.ModuleAdapter;
import com.ralratia.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: runs the stand-in server, launches StartActivity as Android would and prints
 * what the home screen shows. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			MainActivity main = Host.launch();
			TextView title = (TextView) main.findViewById(R.id.top_bar_title);
			// A hidden title means the toolbar shows a logo instead, which is printed as [logo].
			System.out.println("== Toolbar: " + (title.getVisibility() == View.VISIBLE ? title.getText() : "[logo]")
					+ " | selection " + ((TextView) main.findViewById(R.id.top_bar_menu_selection_count)).getText()
					+ " | notifications " + ((TextView) main.findViewById(R.id.top_bar_menu_notification_count)).getText());
			System.out.println("== Menu");
			ModuleAdapter menu = (ModuleAdapter) ((ExpandableListView) main.findViewById(R.id.left_drawer_list)).getExpandableListAdapter();
			for (int group = 0; group < menu.getGroupCount(); group++) {
				System.out.println("  " + menu.getGroup(group).getLabel());
				for (int child = 0; child < menu.getChildrenCount(group); child++) {
					Module module = menu.getChild(group, child);
					System.out.println("    " + module.getLabel());
				}
			}
			System.out.println("== Search home");
			ListView list = (ListView) main.findViewById(android.R.id.list);
			// Starts after the header rows, which the adapter counts as positions; each remaining
			// item is a Value whose count was set at runtime.
			for (int position = list.getHeaderViewsCount(); position < list.getAdapter().getCount(); position++) {
				Value value = (Value) list.getAdapter().getItem(position);
				System.out.println("  " + value.getValue() + " (" + value.getCount() + ")");
			}
		} finally {
			server.stop();
		}
	}
}
