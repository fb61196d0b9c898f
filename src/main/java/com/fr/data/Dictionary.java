package com.fr.data;

/**
 * Model/view pairs of a data dictionary.
 */
public interface Dictionary {

    /**
     * One model value and the view shown for it.
     */
    class MV {
        private Object model;
        private Object view;

        /**
         * Neither value is checked; either may be null.
         */
        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }
    }
}
