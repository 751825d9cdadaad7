/*
 * Value holder for one archive's file name, display-ready size and time strings, and its
 * conversation and message counts, set once in the constructor and never changed after.
 */
package mobi.rennovik.smsbackup.archives;

/** One backup archive as the archive details popup shows it. */
public class Archive {

	private String fileName;
	private String size;
	private int conversationNum;
	private int messageNum;
	private String time;

	public Archive(String fileName, String size, int conversationNum, int messageNum,
			String time) {
		this.fileName = fileName;
		this.size = size;
		this.conversationNum = conversationNum;
		this.messageNum = messageNum;
		this.time = time;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSize() {
		return size;
	}

	public int getConversationNum() {
		return conversationNum;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public String getTime() {
		return time;
	}
}
