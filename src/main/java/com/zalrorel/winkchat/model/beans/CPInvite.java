/*
 * Plain public fields filled from the attachment's data; the text fields may be null.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A CP invitation, as a CPInviteAttachment carries it: who proposes (from_id), the proposal's id, and the text
 * shown for it.
 */
public class CPInvite {
    public String from_id;
    public int proposal_id;
    public String txt;
    public String subtitle;
}
