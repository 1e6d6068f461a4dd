/*
 * Checks that ReadBranchInfo, run as a separate JVM inside a temporary directory, appends "#
 * <branch>" and a bracketed ID from doc/<branch>.md to a commit message file. Each test writes its
 * input files with write, calls run, then reads the message file or the captured output.
 */
package com.telvinix.gitcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadBranchInfoTest {

	/**
	 * A fresh directory for each test; relative paths such as "doc/BR-1.md" and "msg" resolve
	 * against it.
	 */
	@TempDir
	Path dir;

	// Runs ReadBranchInfo.main as a child JVM in dir, which becomes its working directory.
	private String run(String... args) throws IOException, InterruptedException {
		// Four fixed slots (java binary, -cp, classpath, main class) come first; run("BR-1",
		// "msg") builds six entries.
		String[] cmd = new String[args.length + 4];
		cmd[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = ReadBranchInfo.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Stderr is merged so the returned text also holds error messages.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Output is drained before waitFor so a full pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	private Path write(String name, String text) throws IOException {
		Path f = dir.resolve(name);
		Files.createDirectories(f.getParent());
		return Files.writeString(f, text);
	}

	@Test
	void appendsBranchAndRelatedId() throws Exception {
		// The bracketed ID under the heading becomes "# INC-123456", after "# BR-1", with no
		// trailing newline.
		write("doc/BR-1.md", "# BR-1\n### Link to INC/PBI/P8 \n[INC-123456] Fix login\n");
		Path msg = write("msg", "Fix it");
		run("BR-1", "msg");
		assertEquals("Fix it\n# BR-1\n# INC-123456", Files.readString(msg));
	}

	@Test
	void leavesMessageUnchangedOrAddsOnlyBranch() throws Exception {
		Path msg = write("msg", "Fix it\n# BR-1");
		write("doc/BR-1.md", "### Link to INC/PBI/P8 \n[INC-123456] Fix login\n");
		run("BR-1", "msg");
		assertEquals("Fix it\n# BR-1", Files.readString(msg), "branch line already there");

		// The file is reset because the previous step left it holding "# BR-1".
		Files.writeString(msg, "Fix it");
		run("BR-2", "msg");
		assertEquals("Fix it", Files.readString(msg), "no md file");

		write("doc/BR-3.md", "### Link to INC/PBI/P8 \nINC-123456 Fix login\n");
		run("BR-3", "msg");
		// Without "]" the ID is not picked up, so only the branch line is added.
		assertEquals("Fix it\n# BR-3", Files.readString(msg), "ID line without ]");
	}

	@Test
	void reportsMissingMessageFile() throws Exception {
		write("doc/BR-1.md", "### Link to INC/PBI/P8 \n[INC-123456] Fix login\n");
		String out = run("BR-1", "msg");
		assertTrue(out.contains("the commit message file was not found"), out);
		// The tool reports the missing file and does not create it.
		assertFalse(Files.exists(dir.resolve("msg")));
	}
}
