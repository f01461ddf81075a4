/*
 * ActiveAndroid row for one text label within a session; its measurement column holds the parent
 * Session, which Session.getLabels queries by.
 */
package net.pellara.models.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "labels")
public class Label extends Model {

    @Column(name = "content")
    public String content; // label text

    @Column(name = "position")
    public long position; // position in the session

    @Column(name = "measurement")
    public Session session; // parent measurement
}
