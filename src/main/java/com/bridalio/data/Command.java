package com.bridalio.data;

/**
 * A deferred action: an id that tells the receiver what to do and the object it acts on. The
 * receiver casts the content to the type its id stands for.
 */
public class Command {

	private int commandId;

	private Object content;

	/**
	 * An empty command has id 0 and no content until the setters fill it in.
	 */
	public Command() {
	}

	public Command(int commandId, Object content) {
		this.commandId = commandId;
		this.content = content;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
