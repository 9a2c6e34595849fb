/*
 * Holds the fixed composable pieces of the meeting screen as fields of one object: icons, menu and
 * tab labels, button contents, dialog titles and messages, text-field labels and lazy-list items.
 * Callers hand these lambdas to Material 3 slots. Plain `() -> Unit` blocks go to icon, label and
 * dialog slots, RowScope blocks go to button content, and LazyItemScope blocks go to lazy list
 * items. Each lambda is built once when the object initializes and takes no parameters. A piece
 * therefore renders the same wherever it is placed, apart from the current theme and what t
 * returns.
 */
package ir.torvoro.fair.ui.meetings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.automirrored.filled.Subject
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.torvoro.fair.i18n.t

internal object MeetingScreenSlots {

  /**
   * Each field is a plain composable lambda, so it can be passed straight to a composable slot.
   * The blocks read no state of their own; theme values and t results are read afresh when the
   * caller recomposes.
   */
  @JvmField
  val backIcon: @Composable () -> Unit = @Composable {
      // An AutoMirrored icon flips horizontally under a right-to-left layout direction, so the
      // arrow points backward for the text direction in use. It has a description because no Text
      // sits beside it in this lambda.
      Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = t("بازگشت"),
      )
    }

  @JvmField
  val shareIcon: @Composable () -> Unit = @Composable {
      // This lambda draws only the icon, so the description is the only thing accessibility
      // services can announce for it.
      Icon(imageVector = Icons.Default.Share, contentDescription = t("فرستادن"))
    }

  @JvmField
  val moreIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.MoreVert, contentDescription = t("بیشتر"))
    }

  @JvmField
  val editDetailsMenuText: @Composable () -> Unit = @Composable { Text(t("ویرایش مشخصات")) }

  @JvmField
  val editDetailsMenuIcon: @Composable () -> Unit = @Composable {
      // A null contentDescription keeps the icon out of accessibility output, so any spoken label
      // must come from separately placed text.
      Icon(imageVector = Icons.Default.Edit, contentDescription = null)
    }

  @JvmField
  val deleteMeetingMenuText: @Composable () -> Unit = @Composable {
      // The error color is read from MaterialTheme each time the block composes, so it follows
      // whichever color scheme is active.
      Text(text = t("حذف جلسه"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val deleteMeetingMenuIcon: @Composable () -> Unit = @Composable {
      Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
      )
    }

  @JvmField
  val nothingHeardItem: @Composable LazyItemScope.() -> Unit = @Composable {
      // The LazyItemScope receiver lets this block be passed directly as the content of a lazy
      // list item; the scope itself goes unused. The two string literals are joined into one
      // argument before t receives it.
      Text(
        text = t(
          "در ضبط، حرفی شنیده نشد. اگر جلسه صدا داشت، گوشی را نزدیک‌تر بگذارید و " +
            "دوباره ضبط کنید.",
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
    }

  @JvmField
  val shareSummaryButton: @Composable RowScope.() -> Unit = @Composable {
      // At 18.dp the icon is smaller than Icon's 24.dp default, so it sits next to button-sized
      // text.
      Icon(
        Icons.Default.Share,
        contentDescription = null,
        Modifier.size(18.dp))
      // No Spacer separates the icon from the text in this row. The two leading spaces in the
      // argument make the gap, and it only appears if t's result keeps them.
      Text(t("  فرستادن خلاصه"))
    }

  @JvmField
  val minutesPdfButton: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.PictureAsPdf,
        contentDescription = null,
        Modifier.size(18.dp))
      // The same leading-space gap applies here. The parenthesized part is inside the string
      // passed to t, not added afterwards.
      Text(t("  صورت‌جلسه (PDF)"))
    }

  @JvmField
  val interpreterIcon: @Composable () -> Unit = @Composable {
      // Left at Icon's default size with no description, so it carries no accessibility label of
      // its own.
      Icon(
        imageVector = Icons.Default.Forum,
        contentDescription = null,
      )
    }

  @JvmField
  val cameraButton: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.CameraAlt,
        contentDescription = null,
        Modifier.size(18.dp))
      // Same pattern as the other icon-and-text buttons: an 18.dp icon, then text whose leading
      // spaces make the gap.
      Text(t("  عکس"))
    }

  @JvmField
  val bottomSpaceItem: @Composable LazyItemScope.() -> Unit = @Composable {
      // When placed as the last list item, this adds 48.dp of empty height after the content.
      Spacer(Modifier.height(48.dp))
    }

  /**
   * This lambda takes a RowScope receiver so it fits a button's content slot. The same text and
   * color appear again in two other lambdas, each its own field.
   */
  @JvmField
  val deleteMeetingConfirmButton: @Composable RowScope.() -> Unit = @Composable {
      Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val deleteMeetingCancelButton: @Composable RowScope.() -> Unit = @Composable {
      Text(t("انصراف"))
    }

  @JvmField
  val deleteMeetingTitle: @Composable () -> Unit = @Composable { Text(t("حذف این جلسه؟")) }

  @JvmField
  val deleteMeetingMessage: @Composable () -> Unit = @Composable {
      Text(
        t(
          "جلسه با ضبط‌ها، خلاصه و صورت‌جلسه‌اش از فهرست حذف می‌شود."
        )
      )
    }

  @JvmField
  val stopRecordingButton: @Composable RowScope.() -> Unit = @Composable {
      // The icon keeps its default 24.dp size, larger than the 18.dp icons in the other buttons,
      // alongside the titleMedium text.
      Icon(
        Icons.Default.Stop,
        contentDescription = null)
      Text(
        t("  پایان ضبط"),
        style = MaterialTheme.typography.titleMedium)
    }

  @JvmField
  val recordAgainLabel: @Composable RowScope.() -> Unit = @Composable {
      // retryButtonText holds an identical Text call; each is its own field, so editing one leaves
      // the other unchanged.
      Text(t("دوباره"))
    }

  @JvmField
  val summaryTabText: @Composable () -> Unit = @Composable { Text(t("خلاصه")) }

  @JvmField
  val summaryTabIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.Subject, contentDescription = null)
    }

  @JvmField
  val minutesTabText: @Composable () -> Unit = @Composable { Text(t("صورت‌جلسه")) }

  @JvmField
  val minutesTabIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Description, contentDescription = null)
    }

  @JvmField
  val transcriptTabText: @Composable () -> Unit = @Composable { Text(t("متن کامل")) }

  @JvmField
  val transcriptTabIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.Notes, contentDescription = null)
    }

  @JvmField
  val shareSectionIcon: @Composable () -> Unit = @Composable {
      // It has a description because it is drawn alone. The 16.dp size and onSurfaceVariant tint
      // make it smaller and dimmer than the top-bar icons.
      Icon(
        imageVector = Icons.Default.Share,
        contentDescription = t("فرستادن این بخش"),
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }

  @JvmField
  val copyTranscriptButton: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.ContentCopy,
        contentDescription = null,
        Modifier.size(16.dp))
      // Only one leading space here, against two in the other icon-and-text buttons, so the gap is
      // narrower.
      Text(t(" کپی"))
    }

  @JvmField
  val shareSummaryMenuText: @Composable () -> Unit = @Composable { Text(t("خلاصه (متن)")) }

  @JvmField
  val shareSummaryMenuIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.Subject, contentDescription = null)
    }

  @JvmField
  val sharePdfMenuText: @Composable () -> Unit = @Composable { Text(t("صورت‌جلسه (PDF)")) }

  @JvmField
  val sharePdfMenuIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.PictureAsPdf, contentDescription = null)
    }

  @JvmField
  val shareMinutesMenuText: @Composable () -> Unit = @Composable { Text(t("صورت‌جلسه (متن)")) }

  @JvmField
  val shareMinutesMenuIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Description, contentDescription = null)
    }

  @JvmField
  val shareTranscriptMenuText: @Composable () -> Unit = @Composable { Text(t("متن کامل جلسه")) }

  @JvmField
  val shareTranscriptMenuIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Forum, contentDescription = null)
    }

  @JvmField
  val shareAudioMenuText: @Composable () -> Unit = @Composable { Text(t("فایل صدای جلسه")) }

  @JvmField
  val shareAudioMenuIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.VolumeUp, contentDescription = null)
    }

  @JvmField
  val addPersonIcon: @Composable () -> Unit = @Composable {
      // Unlike addHeardPersonIcon below, this Add icon is described and uses the default size.
      Icon(imageVector = Icons.Default.Add, contentDescription = t("افزودن"))
    }

  @JvmField
  val personIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Person, contentDescription = null)
    }

  @JvmField
  val addHeardPersonIcon: @Composable () -> Unit = @Composable {
      // Same Add image as addPersonIcon, but 16.dp and without a description, so it gets no
      // accessibility label of its own.
      Icon(
        imageVector = Icons.Default.Add,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
      )
    }

  @JvmField
  val retryButtonText: @Composable RowScope.() -> Unit = @Composable {
      Text(t("دوباره"))
    }

  @JvmField
  val deleteRecordingIcon: @Composable () -> Unit = @Composable {
      // A 20.dp icon with a description, so it is announced even without accompanying text.
      Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = t("حذف"),
        modifier = Modifier.size(20.dp),
      )
    }

  @JvmField
  val fetchAudioButtonText: @Composable RowScope.() -> Unit = @Composable {
      Text(t("آوردن صدا برای پخش"))
    }

  @JvmField
  val deleteRecordingConfirmButton: @Composable RowScope.() -> Unit = @Composable {
      // This duplicates deleteMeetingConfirmButton's text and color, and deletePersonButton
      // repeats them again. A change must be made in each field.
      Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val deleteRecordingCancelButton: @Composable RowScope.() -> Unit = @Composable {
      Text(t("انصراف"))
    }

  @JvmField
  val deleteRecordingTitle: @Composable () -> Unit = @Composable { Text(t("حذف این ضبط؟")) }

  @JvmField
  val deleteRecordingMessage: @Composable () -> Unit = @Composable {
      // The dialog message is one string passed whole to t; there is no formatting or argument
      // substitution.
      Text(
        t("صدای این ضبط و آنچه از آن نوشته شد از جلسه حذف می‌شود.")
      )
    }

  @JvmField
  val saveDetailsButton: @Composable RowScope.() -> Unit = @Composable {
      Text(t("ذخیره"))
    }

  @JvmField
  val cancelDetailsButton: @Composable RowScope.() -> Unit = @Composable {
      // The cancel text appears in four separate fields here and in the other dialogs; they do not
      // share a source.
      Text(t("انصراف"))
    }

  @JvmField
  val detailsTitle: @Composable () -> Unit = @Composable { Text(t("مشخصات جلسه")) }

  @JvmField
  val meetingTitleLabel: @Composable () -> Unit = @Composable { Text(t("عنوان جلسه")) }

  @JvmField
  val placeLabel: @Composable () -> Unit = @Composable {
      // The parenthesized examples are part of the single string given to t, so they are shown
      // together with the label.
      Text(t("مکان (شهر، شرکت، کارخانه)"))
    }

  @JvmField
  val notesLabel: @Composable () -> Unit = @Composable { Text(t("یادداشت")) }

  @JvmField
  val savePersonButton: @Composable RowScope.() -> Unit = @Composable {
      Text(t("ذخیره"))
    }

  @JvmField
  val deletePersonButton: @Composable RowScope.() -> Unit = @Composable {
      Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val cancelPersonButton: @Composable RowScope.() -> Unit = @Composable {
      Text(t("انصراف"))
    }

  @JvmField
  val personTitle: @Composable () -> Unit = @Composable { Text(t("شخص")) }

  @JvmField
  val nameLabel: @Composable () -> Unit = @Composable { Text(t("نام")) }

  @JvmField
  val latinNameLabel: @Composable () -> Unit = @Composable { Text(t("نام لاتین")) }

  @JvmField
  val roleLabel: @Composable () -> Unit = @Composable { Text(t("سمت یا شرکت")) }

  @JvmField
  val mobileLabel: @Composable () -> Unit = @Composable { Text(t("موبایل")) }

  /**
   * This is the only label not passed through t, so the literal is shown exactly as written.
   */
  @JvmField
  val weChatLabel: @Composable () -> Unit = @Composable { Text("WeChat") }

  @JvmField
  val emailLabel: @Composable () -> Unit = @Composable { Text(t("ایمیل")) }
}
