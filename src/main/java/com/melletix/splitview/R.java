package com.melletix.splitview;

public final class R {
    public static final class attr {
        /**  Drawable to use as the handle that the user can drag  this is required. 
 <p>Must be a reference to another
    resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
    or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int handle=0x7f010000;
        /**  The id of the widget used to display the primary  content 
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
         */
        public static final int primaryContent=0x7f010001;
        /**  The id of the widget used to display the secondary  content 
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
         */
        public static final int secondaryContent=0x7f010002;
    }
    public static final class layout {
        public static final int main=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class styleable {
        /** Attributes that can be used with a SplitView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SplitView_handle com.melletix.splitview:handle}</code></td><td> Drawable to use as the handle that the user can drag  this is required. </td></tr>
           <tr><td><code>{@link #SplitView_primaryContent com.melletix.splitview:primaryContent}</code></td><td> The id of the widget used to display the primary  content </td></tr>
           <tr><td><code>{@link #SplitView_secondaryContent com.melletix.splitview:secondaryContent}</code></td><td> The id of the widget used to display the secondary  content </td></tr>
           </table>
           @see #SplitView_handle
           @see #SplitView_primaryContent
           @see #SplitView_secondaryContent
         */
        public static final int[] SplitView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.melletix.splitview.R.attr#handle}
          attribute's value can be found in the {@link #SplitView} array.


          <p>Must be a reference to another
    resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
    or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
    "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".

          @attr description
          @attr ref com.melletix.splitview.R.styleable#handle
         */
        public static final int SplitView_handle = 0;
        /**
          <p>This symbol is the offset where the {@link com.melletix.splitview.R.attr#primaryContent}
          attribute's value can be found in the {@link #SplitView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".

          @attr description
          @attr ref com.melletix.splitview.R.styleable#primaryContent
         */
        public static final int SplitView_primaryContent = 1;
        /**
          <p>This symbol is the offset where the {@link com.melletix.splitview.R.attr#secondaryContent}
          attribute's value can be found in the {@link #SplitView} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".

          @attr description
          @attr ref com.melletix.splitview.R.styleable#secondaryContent
         */
        public static final int SplitView_secondaryContent = 2;
    };
}
