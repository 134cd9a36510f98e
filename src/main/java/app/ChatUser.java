/*
 * Holds one chat participant's nickname, address, note and two flags, host and speaker, behind
 * plain getters and setters. The constructors differ only in which fields they take, and any field
 * not given starts as an empty string or false.
 */
package app;

class ChatUser {
    private String nick, address, note;
    private boolean host, speaker;

    public ChatUser() {
	nick = address = note = "";
	host = speaker = false;
    }

    public ChatUser(String nick, String address) {
	this.nick = nick;
	this.address = address;
	note = "";
	host = speaker = false;
    }

    public ChatUser(String nick, String address, String note) {
	this.nick = nick;
	this.address = address;
	this.note = note;
	host = speaker = false;
    }

    public ChatUser(String nick, String address, boolean host) {
	this.nick = nick;
	this.address = address;
	note = "";
	this.host = host;
	speaker = false;
    }

    public void setHost(boolean hostStatus) {
	host = hostStatus;
    }

    public void setNick(String nick) {
	this.nick = nick;
    }

    public boolean isHost() {
	return host;
    }

    public String getAddress() {
	return address;
    }

    public void setAddress(String str) {
	address = str;
    }

    public String getNick() {
	return nick;
    }

    public String getNote() {
	return note;
    }

    public void setNote(String note) {
	this.note = note;
    }

    public boolean isSpeaker() {
	return speaker;
    }

    public void setSpeaker(boolean status) {
	speaker = status;
    }

    /**
     * Host takes priority over speaker. A user with nick "ann" and both flags set gives "ann
     * (host)", and with neither flag set the bare nick is returned.
     */
    public String getDisplayName() {
	if (host) {
	    return nick + " (host)";
	}
	if (speaker) {
	    return nick + " (spkr)";
	}
	return nick;
    }
}
