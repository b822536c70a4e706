import static org.junit.Assert.assertEquals;

import app.base.data.Database;
import org.junit.Test;

/** The task list's rules on the level's /tasks.txt (LevelScriptTest plays both tasks through the game). */
public class TaskListTest {
	@Test
	public void onlyTurnsInARowOnTheSpotAndTheCurrentTasksNpcCount() {
		Database.load("/tasks.txt");
		Database.markTalked(1009);
		assertEquals(0, Database.getStatus(0));
		Database.place(7, 0, 44, 8);
		Database.place(7, 0, 44, 8);
		Database.place(7, 0, 43, 8);
		assertEquals(0, Database.getProgress(1));
		Database.place(7, 0, 44, 8);
		assertEquals(1, Database.getProgress(1));
		Database.remove(0);
		assertEquals(0, Database.getProgress(1));
		Database.markTalked(2001);
		assertEquals(0, Database.getStatus(Database.getTarget(0)));
	}
}
