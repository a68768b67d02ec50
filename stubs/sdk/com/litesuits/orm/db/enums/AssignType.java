/*
 * Stands in for LiteOrm's AssignType (com.litesuits.orm, not served by any registry): how a
 * primary key gets its value.
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** SQLite assigns the key on insert; it is written back into the object. */
    AUTO_INCREMENT
}
