// Stand-in for ActiveAndroid's @Column: maps a Model field to a table column, with unique constraints.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    String name() default "";

    /** Columns naming the same group form one UNIQUE(...) constraint. */
    String[] uniqueGroups() default {};

    /** The conflict action of each group in uniqueGroups, by position (FAIL when missing). */
    ConflictAction[] onUniqueConflicts() default {};
}
