// Stand-in for LiteOrm's AssignType: how a primary key gets its value.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The object's own field value is the key. */
    BY_MYSELF,
    /** SQLite assigns the key when the field is 0 (or null); it is written back into the object. */
    AUTO_INCREMENT
}
