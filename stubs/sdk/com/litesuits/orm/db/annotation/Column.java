/*
 * Stands in for LiteOrm's @Column (com.litesuits.orm, not served by any registry): names the
 * column a field is stored in. Without it the column takes the field's name.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
