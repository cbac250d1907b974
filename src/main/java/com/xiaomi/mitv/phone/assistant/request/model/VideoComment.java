/*
 * Field names keep the server's snake_case keys; i_reply_comment is a plain ProgramComment, so the
 * answered comment carries no owner_id or portrait.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;

/**
 * A comment on a video as the comment server lists it: the writer's id and portrait, the comment
 * it answers, and on the first of a list the list's total "count".
 */
public class VideoComment extends ProgramComment {
    public String owner_id;
    public String user_portrait;
    public ProgramComment i_reply_comment;
    public int count;
}
