package com.qq.e;

public final class R {
    
    public static final class anim {
        private anim() {
        }

        
        public static int slide_right_in = 2130772077;

        
        public static int slide_up = 2130772078;
    }

    
    public static final class drawable {
        private drawable() {
        }

        
        public static int gdt_ic_express_pause = 2131165635;
        
        public static int gdt_ic_express_play = 2131165636;
    }

    
    public static final class integer {
        private integer() {
        }

        
        public static int min_screen_width_bucket = 2131296293;
    }

    
    public static final class string {
        private string() {

        }

        
        public static int app_name = 2131755039;
    }

    
    public static final class style {
        private style() {
        }

        
        public static int DialogAnimationRight = 2131820839;
        
        public static int DialogAnimationUp = 2131820840;
        
        public static int DialogFullScreen = 2131820841;
    }

    
    public static final class xml {
        private xml() {
        }

        
        public static int gdt_file_path = 2131951620;
    }

    private R() {
    }
}
