/*
 * Reflects over the fields declared directly on the object's runtime class, not inherited ones,
 * and looks for annotations whose type carries a Constraint meta-annotation. A null object is
 * skipped without error.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class BeanValidator {

    public static void validateFields(Object object) {
        if (object != null) {
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    field.get(object);
                    for (Annotation annotation : field.getDeclaredAnnotations()) {
                        if (annotation.annotationType().getAnnotation(Constraint.class) != null) {
                            // Instantiates the validator class named by the constraint's
                            // validatedBy through its no-argument constructor.
                            Preconditions2.checkNotNull(annotation.annotationType().getAnnotation(Constraint.class).validatedBy().newInstance());
                            throw null;
                        }
                    }
                } catch (IllegalAccessException | InstantiationException e) {
                    // Reflection failures are rethrown as ValidationException with the cause's
                    // message appended.
                    throw new ValidationException("KfsValidator check with exception: " + e.getMessage());
                }
            }
        }
    }

}
