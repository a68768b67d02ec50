/*
 * Stands in for LiteOrm's @Table (com.litesuits.orm, not served by any registry): names the table
 * a class is stored in. Without it the table takes the class's simple name.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
