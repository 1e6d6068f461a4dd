package com.telvinix.gitcontrol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ReadBranchInfo {

	/**
	 * Usage: 
	 * java ReadBranchInfo BranchID commitmsgfile
	 * <ul>
	 * <BranchID>	ID of the branch
	 * <commitmsgfile>	Filename/path with the commit message
	 * </ul>
	 *
         * The ID of the branch should match the name of the md file.
         * If the md file is found, an attempt will be made to read related id from the "Link to INC/PBI/P8 " section of the md file
         *  The commit message file will be modified:
	 * a) the branch ID is added as a comment in the commit message, unless that comment line is already there
        * After executing this program, the commit messages file will end with:
        *  # BRANCHID
        *  # INC-123456  [this line is optional, only if the related ID is found]
	 * @param args
	 */
	public static void main(String[] args) {
                if (args.length < 1){
                    System.out.println("id branch was not received");
                    System.exit(1);
                }
		if (args.length < 2){
                    System.out.println("commit message file was not received");
                    System.exit(1);
                }
		System.out.println(args[0]);
		System.out.println(args[1]);
                // Prepare the path for the md file that contain info about the Branch ID
		File f = new File(getCurrentDir()+File.separator+"doc"+File.separator+args[0]+".md");
                System.out.println(f.getPath());
                // Try to read the md file
		if (f.exists()){
                    // The md file with the ID exist, lets get the related INC
                    String id = getRelatedID(f);
                    // Append the BranchID and ID to the commit message
                    addToCommitMsg(args[1], args[0], id);
		} else{
                    System.out.println("md file not found, nothing will be appended to the commit message");
                }
                
	}
        
        /*
        * Method: getRelatedID
        *     Try to get the ID of a related INC/PBI/P8 from the md file
        *     The related ID is expected as the only item, underneath of the section "Link to INC/PBI/P8".
        *     The ID is expected between square brakets
        * @param f      The md file to be readed
        */
	private static String getRelatedID(File f) {
		String line="";
		String id = "";
		try {
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			while((line=br.readLine())!=null){
				// The heading must match exactly, including the trailing space; only the line
				// right after it is read for the ID.
				if (line.equals("### Link to INC/PBI/P8 ")){
					// after this line we have the Link to INC/PBI/P8. Get the next line
					line = br.readLine();
					if (line == null) {
						break;
					}
					// get the INC/PBI/P8 ID
					int end = line.indexOf("]");
					// A ']' at index 0 or missing leaves the ID empty, so only the branch line is
					// written.
					if (end > 0) {
						// Assumes the ID line starts with '[': "[INC-123456] text" gives
						// "INC-123456". If the heading appears more than once, the last match
						// wins.
						id = line.substring(1, end).trim();
					}
				}
			}
			fr.close();
			return id;
		} catch (IOException e1) {
			System.out.println("Error trying to read the md file");
			e1.printStackTrace();
		}
		// Reached only after a read error; returns whatever ID was found before it, possibly
		// empty.
		return id;
		
	}
        
        /*
        Method: addToCommitMsg
        *   Add the branch ID and related INC/PBI/P8 at the end of the commit message file.
        *   Checks if in the comment already exists an identical comment line, if it is, nothing will be changed
        * @param filecommitmsg      The file where to add the info
        * @param idbranch           ID of the branch
        * @param info               Info to be added on the commit message file
        */
	private static void addToCommitMsg(String filecommitmsg, String idbranch, String info) {
		// The file name is joined with the platform's separator, so it is treated as relative to
		// the working directory.
		File f = new File(getCurrentDir()+File.separator+filecommitmsg);
		Boolean msgAlreadyExist = false;
                // Try to read the commit message file
		try {
			FileReader fr = new FileReader(f);
                        // Read the commit message file content
			BufferedReader br = new BufferedReader(fr);
			String line;
			while ((line=br.readLine())!=null){
				// Only the branch line is checked; if it is present, the related ID is not written
				// either.
				if (line.equals("# "+idbranch)){
					// The info in the commit message already exist
					msgAlreadyExist = true;
				}
			}
			fr.close();
		} catch (FileNotFoundException e1) {
			System.out.println("Error, the commit message file was not found");
			e1.printStackTrace();
                        return;
		} catch (IOException e) {
			System.out.println("Error trying to read the commit message file");
			e.printStackTrace();
                        return;
		}
		if (msgAlreadyExist){
			System.out.println("The information is already in the commit message");
		} else {
			try {
				// Opened in append mode, so the existing message is kept.
				FileWriter fw = new FileWriter(f, true);
                                // Add a new line in the commit message
				fw.write("\n");
                                // Add the branch id, preceded by a comment char
				fw.write("# "+idbranch);
                                // If there is info, add the info preceded by a comment char 
				if (info.length()>0){
					fw.write("\n# "+info);
				}
				fw.close();
			} catch (IOException e) { 
				System.out.println("Error trying to append the information in the commit message:  "+f.getPath());
				e.printStackTrace();
			}
		}
		
	}

        /*
        Method: getCurrentDir
        *   Get the directory of work of the program
        */
	public static String getCurrentDir(){

		// Resolving an empty path gives the JVM working directory, so both the md file and the
		// commit message file are found relative to where the program is started.
		String userDirectory = new File("").getAbsolutePath(); 
		System.out.println(userDirectory);

		return userDirectory;

	}
}
