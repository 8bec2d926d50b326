package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

/**
 * Helper for accessing features in {@link android.widget.CompoundButton}.
 */
public abstract class CompoundButtonCompat {
    /**
     * Returns the drawable used for the button graphic.
     *
     * @param button the button to get the button drawable for
     * @return the button drawable
     */
    public static Drawable getButtonDrawable(CompoundButton button) {
        // CompoundButton.getButtonDrawable exists from API 23, so this must only be reached on API
        // 23 or higher.
        return Api23Impl.getButtonDrawable(button);
    }

    /**
     * Applies a tint to the button drawable.
     *
     * @param button the button to set tint list for the button drawable
     * @param tint   the tint to apply
     */
    public static void setButtonTintList(CompoundButton button,
                                         ColorStateList tint) {
        // The tint setters and getters exist on CompoundButton from API 21. This and the other
        // tint methods need that level or higher.
        Api21Impl.setButtonTintList(button, tint);
    }

    /**
     * Returns the tint applied to the button drawable.
     *
     * @param button the button to get the button drawable tint for
     * @return the tint applied to the button drawable
     */
    public static ColorStateList getButtonTintList(CompoundButton button) {
        return Api21Impl.getButtonTintList(button);
    }

    /**
     * Specifies the blending mode used to apply the tint to the button drawable.
     *
     * @param button   the button to set tint mode for the button drawable
     * @param tintMode the blending mode used to apply the tint
     */
    public static void setButtonTintMode(CompoundButton button,
                                         PorterDuff.Mode tintMode) {
        Api21Impl.setButtonTintMode(button, tintMode);
    }

    /**
     * @return the blending mode used to apply the tint to the button drawable
     */
    public static PorterDuff.Mode getButtonTintMode(CompoundButton button) {
        return Api21Impl.getButtonTintMode(button);
    }

    /**
     * Keeping the API 23 call in its own nested class keeps the newer method reference out of the
     * outer class.
     */
    public abstract static class Api23Impl {
        public static Drawable getButtonDrawable(CompoundButton button) {
            return button.getButtonDrawable();
        }
    }

    /**
     * Tint accessors for API 21 and later, each delegating directly to the framework method of the
     * same name.
     */
    public abstract static class Api21Impl {
        public static ColorStateList getButtonTintList(CompoundButton button) {
            return button.getButtonTintList();
        }

        public static void setButtonTintList(CompoundButton button,
                                             ColorStateList tint) {
            button.setButtonTintList(tint);
        }

        public static void setButtonTintMode(CompoundButton button, PorterDuff.Mode tintMode) {
            button.setButtonTintMode(tintMode);
        }

        public static PorterDuff.Mode getButtonTintMode(CompoundButton button) {
            return button.getButtonTintMode();
        }
    }
}
