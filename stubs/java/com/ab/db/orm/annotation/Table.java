// Stand-in for the andbase framework's ORM @Table: names the SQLite table a model class is stored in.
package com.ab.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/** Table name; the class's simple name when empty. */
	String name() default "";
}
