/*
 * A button that opens a context panel for choosing a color from a fixed palette grid, a hex and
 * RGB form, or a list of recently picked colors. Every swatch button carries a pickColor action
 * whose command is its RGB integer, and each form field a changeInput action whose command is the
 * field id; both arrive in actionPerformed, which routes them to pickColorImpl. pickColorImpl
 * stores the color, then updateComponents redraws the button, the check mark, the preview, the
 * form and the recent tab from it. The recent list is static, so all pickers share it.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.graphics.Color;
import com.braberex.util.type.SortedHash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.FocusEvent;

public class ColorPicker extends ContextPanelButton implements ActionListener, Field {
  public static final String CLASS_COLOR_PICKER = "colorPicker";
  public static final String CLASS_COLOR_PICKER_DIALOG = "colorPickerDialog";
  public static final String CLASS_COLOR_DISPLAY = "colorDisplay";

  private static final String CSS_COLOR_VARIABLE_NAME = "--line-color";
  private static final String ACTION_PICK_COLOR_ID = "pickColor";

  private static String CHECK_MARK = Std.fromCharCode(10003);
  private static int COLOR_BUTTON_SIZE = 25;

  private static int[] RECOMMENDED_PALETTE = {
    12208200,
    13254252,
    9256092,
    5783702,
    4279439,
    3503543,
    2195891,
    1671823,
    1206367,
    4555080,
    6983752,
    10330176,
    14463564,
    14260263,
    13729317,
    13064761,
    7493968,
    4872544,
    6381921,
  };
  /**
   * Nineteen rows of ten RGB integers; each row becomes one tone panel in the Palette tab, and the
   * array's size also sets the bound passed when recording recent colors.
   */
  private static int[][] PALETTE = {
    new int[] {
      16772078,
      16764370,
      15702682,
      15037299,
      15684432,
      16007990,
      15022389,
      13840175,
      12986408,
      12000284,
    },
    new int[] {
      16573676,
      16301008,
      16027569,
      15753874,
      15483002,
      15277667,
      14162784,
      12720219,
      11342935,
      8916559,
    },
    new int[] {
      15984117,
      14794471,
      13538264,
      12216520,
      11225020,
      10233776,
      9315498,
      8069026,
      6953882,
      4854924,
    },
    new int[] {
      15591414,
      13747433,
      11771355,
      9795021,
      8280002,
      6765239,
      6174129,
      5320104,
      4532128,
      3218322,
    },
    new int[] {
      15264502,
      12962537,
      10463450,
      7964363,
      6056896,
      4149685,
      3754411,
      3162015,
      2635155,
      1713022,
    },
    new int[] {
      14938877,
      12312315,
      9489145,
      6600182,
      4367861,
      2201331,
      2001125,
      1668818,
      1402304,
      870305,
    },
    new int[] {
      14808574,
      11789820,
      8508666,
      5227511,
      2733814,
      240116,
      236517,
      166097,
      161725,
      87963,
    },
    new int[] {
      14743546,
      11725810,
      8445674,
      5099745,
      2541274,
      48340,
      44225,
      38823,
      33679,
      24676,
    },
    new int[] {
      14742257,
      11722715,
      8440772,
      5093036,
      2533018,
      38536,
      35195,
      31083,
      26972,
      19776,
    },
    new int[] {
      15267305,
      13166281,
      10868391,
      8505220,
      6732650,
      5025616,
      4431943,
      3706428,
      3046706,
      1793568,
    },
    new int[] {
      15857897,
      14478792,
      12968357,
      11457921,
      10275941,
      9159498,
      8172354,
      6856504,
      5606191,
      3369246,
    },
    new int[] {
      16382951,
      15791299,
      15134364,
      14477173,
      13951319,
      13491257,
      12634675,
      11514923,
      10394916,
      8550167,
    },
    new int[] {
      16776679,
      16775620,
      16774557,
      16773494,
      16772696,
      16771899,
      16635957,
      16498733,
      16361509,
      16088855,
    },
    new int[] {
      16775393,
      16772275,
      16769154,
      16766287,
      16763432,
      16761095,
      16757504,
      16752640,
      16748288,
      16740096,
    },
    new int[] {
      16774112,
      16769202,
      16764032,
      16758605,
      16754470,
      16750592,
      16485376,
      16088064,
      15690752,
      15094016,
    },
    new int[] {
      16509415,
      16764092,
      16755601,
      16747109,
      16740419,
      16733986,
      16011550,
      15092249,
      14172949,
      12531212,
    },
    new int[] {
      15723497,
      14142664,
      12364452,
      10586239,
      9268835,
      7951688,
      7162945,
      6111287,
      5125166,
      4073251,
    },
    new int[] {
      15527921,
      13621468,
      11583173,
      9479342,
      7901340,
      6323595,
      5533306,
      4545124,
      3622735,
      2503224,
    },
    new int[] {
      16777215,
      14869218,
      13027014,
      11184810,
      9276813,
      7434609,
      5592405,
      3684408,
      1842204,
      0,
    },
  };

  /**
   * Static, so a pick in any ColorPicker appears in every picker's Recent tab on its next refresh;
   * keys are the RGB integers as decimal strings.
   */
  private static SortedHash<Integer> recentColors = new SortedHash<Integer>();

  private Action changeAction;
  private Color color;
  /**
   * Maps each palette swatch's RGB integer, as a decimal string, to its button so that
   * updateComponents can find the one matching the current color.
   */
  private Hash<Button> buttons;
  private Button lastSelectedButton;
  private FlowPanel paletteTab;
  private Form colorForm;
  private FlowPanel colorDisplay;
  /**
   * Guards actionPerformed against handling a text-field action while another is still being
   * processed.
   */
  private boolean changingColors;
  private FlowPanel recentTab;

  public ColorPicker() {
    this.getContextPanel().setAnchor(3);
    this.getContextPanel().setParentAnchor(6);
    this.getContextPanel().setOpenAnimationMode(3);
    buttons = new Hash<Button>();
    lastSelectedButton = null;
    changingColors = false;
    addClass(CLASS_COLOR_PICKER).addClass("buttonOutlined");
    changeAction = null;
    color = Color.fromText("black");

    ContextPanel panelMain = getContextPanel();
    panelMain.addClass("panelSolid").addClass(CLASS_COLOR_PICKER_DIALOG);
    TabbedPanel tabbedPanel = new TabbedPanel();
    panelMain.addComponent(tabbedPanel);

    // Palette tab
    this.paletteTab = new FlowPanel(2);
    tabbedPanel.createTabWithPanel("Palette", null, null, paletteTab);
    Panel panelPalette = createPalette(PALETTE);
    panelPalette.getStyle().setBorderSize(0, 0, 1, 0);
    paletteTab.addComponent(panelPalette);
    paletteTab.addComponent(createTone(RECOMMENDED_PALETTE, 0));

    // Advanced tab
    FlowPanel advancedTab = new FlowPanel(0);
    advancedTab.getStyle().setHorizontalAlignment(1);
    tabbedPanel.createTabWithPanel("Advanced", null, null, advancedTab);
    colorDisplay = new FlowPanel(0);
    colorDisplay.addClass(CLASS_COLOR_DISPLAY).addClass("panelSolid");
    colorDisplay.getStyle().setWidth(150).setHeight(150);
    Panel panelCenter = FlowPanel.newWithChild(0, colorDisplay);
    panelCenter.getStyle().setBorderSize(50, 50, 50, 50);
    advancedTab.addComponent(panelCenter);
    colorForm = new Form();
    colorForm.addField("hex", "HEX", null, createTextField("hex"));
    colorForm.addField("red", "Red", null, createTextField("red"));
    colorForm.addField("green", "Green", null, createTextField("green"));
    colorForm.addField("blue", "Blue", null, createTextField("blue"));
    advancedTab.addComponent(colorForm);

    // Recent tab
    recentTab = new FlowPanel(1);
    tabbedPanel.createTabWithPanel("Recent", null, null, recentTab);

    // Runs last because it writes to colorDisplay, colorForm and recentTab, which must already
    // exist at this point.
    updateComponents(null);
  }

  public static ColorPicker newWithTooltip(String tooltip) {
    ColorPicker colorPicker = new ColorPicker();
    colorPicker.setTooltip(tooltip);
    return colorPicker;
  }

  public static ColorPicker newWithIcon(Icon icon) {
    ColorPicker colorPicker = new ColorPicker();
    colorPicker.setNormalIcon(icon);
    // Needed again because the constructor's refresh ran before the icon was set, and the icon
    // decides whether the color goes to the background or to the CSS variable.
    colorPicker.updateComponents(null);
    return colorPicker;
  }

  private Panel createPalette(int[][] palette) {
    FlowPanel panel = new FlowPanel(0);
    for (int i = 0; i < palette.length; i++) {
      Panel tone = createTone(palette[i], 2);
      panel.addComponent(tone);
    }
    return panel;
  }

  private Panel createTone(int[] toneColors, int componentLayout) {
    FlowPanel panel = new FlowPanel(componentLayout);
    for (int j = 0; j < toneColors.length; j++) {
      Button button = createColorButton(toneColors[j]);
      panel.addComponent(button);
      // If the same RGB value appeared in two tones, the later button would replace the earlier
      // one in this map and only it would get the check mark; the recommended row is built after
      // the palette.
      buttons.set("" + toneColors[j], button);
    }
    return panel;
  }

  private Button createColorButton(int rgb) {
    Button button = new Button();
    // The command string carries the RGB integer, which actionPerformed parses back.
    Action action = new Action(ACTION_PICK_COLOR_ID, "" + rgb);
    button.setActivationAction(action);
    button.addActionListener(this);
    Color color = Color.fromInt(rgb);
    button.setTooltip(color.toCSSHex());
    button.getStyle().setBackgroundColor(color).setForegroundColor(color.getBlackOrWhiteOpposite());
    button.getStyle().setWidth(COLOR_BUTTON_SIZE).setHeight(COLOR_BUTTON_SIZE);
    return button;
  }

  private TextField createTextField(String id) {
    TextField field = new TextField();
    field.setChangeAction(new Action("changeInput", id));
    field.addActionListener(this);
    return field;
  }

  /**
   * editedId names the form field the user is typing in, so that field's value is left untouched;
   * null refreshes every field.
   */
  private void updateComponents(String editedId) {
    // Without an icon the whole button shows the color; with one, the background is cleared and
    // the color is exposed as a CSS variable instead.
    if (getIcon() == null) {
      getStyle().removeCSSVariable(CSS_COLOR_VARIABLE_NAME);
      getStyle().setBackgroundColor(color);
    } else {
      getStyle().setBackgroundColor(null);
      getStyle().setCSSVariable(CSS_COLOR_VARIABLE_NAME, color.toCSSHex());
    }
    if (lastSelectedButton != null) {
      lastSelectedButton.setText(null);
    }
    // Only an exact match with a palette swatch gets the check mark; for an off-palette color,
    // such as one typed in hex, lastSelectedButton becomes null.
    lastSelectedButton = buttons.get("" + color.toInt());
    if (lastSelectedButton != null) {
      lastSelectedButton.setText(CHECK_MARK);
    }
    // Update color preview.
    colorDisplay.getStyle().setBackgroundColor(color);
    // Update color rgb values.
    Hash<String> values = new Hash<String>();
    values.set("hex", color.toCSSHex());
    int rgb[] = color.getRGB();
    values.set("red", rgb[0] + "");
    values.set("green", rgb[1] + "");
    values.set("blue", rgb[2] + "");
    // Avoid invalidating in progress editions.
    if (editedId != null) {
      values.remove(editedId);
    }
    colorForm.setValues(values);
    // Recent
    recentTab.removeAllComponents();
    Iterator<String> iterator = recentColors.getSortedKeys().iterator();
    while (iterator.hasNext()) {
      int rgbValue = Std.parseInt(iterator.next());
      Button button = createColorButton(rgbValue);
      if (color.toInt() == rgbValue) {
        button.setText(CHECK_MARK);
      }
      // Inserting each button at index 0 reverses the sorted key order, so the last sorted key is
      // shown first.
      recentTab.insertComponentAt(button, 0);
    }
  }

  public void activate() {
    super.activate();
    // Refreshing on activation picks up any recent colors that other pickers added to the shared
    // list.
    updateComponents(null);
  }

  public Action getChangeAction() {
    return changeAction;
  }

  public Color getColor() {
    return color;
  }

  public void setChangeAction(Action action) {
    changeAction = action;
  }

  public void pickColor(Color color) {
    // The entry pushed below uses this.color rather than the argument; both are the same color
    // whether or not it changed, and the entry is pushed even when pickColorImpl returned early.
    // The bound passed is 19 × (10 + 1) = 209.
    pickColorImpl(color, null);
    // Update recent colors list
    recentColors.push(this.color.toInt() + "", 1, PALETTE.length * (PALETTE[0].length + 1));
  }

  private void pickColorImpl(Color color, String editedId) {
    // An equal color stops here, so a repeat pick causes no redraw, no state change and no change
    // action.
    if (color.isEqualTo(this.color)) {
      return;
    }
    this.color = color;
    updateComponents(editedId);
    // The change action runs only after the components already show the new color.
    changeState();
    if (changeAction != null) {
      performAction(changeAction);
    }
  }

  // Field implementation

  public String getValue() {
    return color.toCSSHex();
  }

  public void setValue(String value) {
    // Goes through pickColor, so values set programmatically are also recorded as recent colors.
    pickColor(Color.fromText(value));
  }

  public Component getComponent() {
    return this;
  }

  // ContextPanel override

  public void hideContextPanel() {
    // The change action is performed every time the panel closes, even if the color did not
    // change, in addition to any that pickColorImpl has already performed.
    super.hideContextPanel();
    if (changeAction != null) {
      performAction(changeAction);
    }
  }

  // ActionListener implementation

  public void focusLost(FocusEvent event) {}

  public void actionPerformed(ActionEvent event) {
    Action action = event.getAction();
    if (ACTION_PICK_COLOR_ID.equals(action.getId())) {
      Color color = Color.fromInt(Std.parseInt(action.getCommand()));
      pickColor(color);
      // A swatch click both picks the color and closes the panel; text-field edits keep it open.
      hideContextPanel();
    } else if (!changingColors) {
      // While the flag is set, an action raised by the setValue or setValues calls made during
      // this edit cannot re-enter this branch.
      changingColors = true;
      TextField sourceField = (TextField) event.getSource();
      String id = action.getCommand();
      String text = sourceField.getValue();
      if ("hex".equals(id)) {
        // Invalid hex text is ignored, leaving both the color and the field's text as they are.
        if (Color.isValidTextColor(text)) {
          pickColorImpl(Color.fromText(text), id);
        }
      } else {
        int value = Std.parseInt(text);
        value++;
        value--;
        // Channels are clamped to 0–255 and written back into the field; for example, red 300
        // becomes 255, and on black the color becomes RGB 255, 0, 0.
        if (value < 0) {
          value = 0;
        } else if (value > 255) {
          value = 255;
        }
        sourceField.setValue(value + "");
        int[] rgb = color.getRGB();
        if ("red".equals(id)) {
          rgb[0] = value;
        } else if ("green".equals(id)) {
          rgb[1] = value;
        } else if ("blue".equals(id)) {
          rgb[2] = value;
        }
        // Passing id keeps updateComponents from overwriting the field being edited.
        pickColorImpl(Color.fromRGB(rgb), id);
      }
      changingColors = false;
    }
  }
}
