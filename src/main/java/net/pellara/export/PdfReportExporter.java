/*
 * Builds a three-page PDF report for one recorded session on external storage, then offers to open
 * it in a PDF viewer. exportSession does all of the work in one pass. It creates the folder and
 * file, binds a PdfWriter and opens the document. It then writes the header, the session summary,
 * threshold-graded tables, chart images and graded text blocks in page order, and closes the file.
 * Metrics come from the ExportListener, grading limits from the threshold classes, and chart
 * bitmaps from the pager's analysis fragment. scaleBitmap fits each chart into a slice of the
 * page, and addSpacing inserts blank lines. Results reach the user through a Snackbar or an error
 * toast posted to the UI thread.
 */
package net.pellara.export;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.pellara.ExportListener;
import net.pellara.demo.R;
import net.pellara.models.thresholds.AgeElevatedLimits;
import net.pellara.models.thresholds.BroadSpanLimits;
import net.pellara.models.thresholds.FixedLimits;
import net.pellara.models.thresholds.RangeLimitsMedium;
import net.pellara.models.db.Session;
import net.pellara.permissions.PermissionHelper;
import net.pellara.storages.SettingsStorage;
import net.pellara.views.SessionPagerView;

import app.ui.toast.ToastMaker;

/**
 * Creating pdf report containing session's analysis data.
 */
public class PdfReportExporter {

    //масштабирование изображения графика с сохранением пропорций
    private static Bitmap scaleBitmap(Bitmap bitmapSource, int maxWidth, int maxHeight)
    {
        // Scales to fit the box while keeping the aspect ratio. A box wider than the bitmap fixes
        // the height, any other box fixes the width. Example: a 595 x 323 box and a 600 x 600
        // bitmap (ratio 1) give 323 x 323, and a 900 x 300 bitmap gives 595 x 198. A bound of
        // zero or less returns the source unchanged.
        if (maxHeight > 0 && maxWidth > 0) {
            int width = bitmapSource.getWidth();
            int height = bitmapSource.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            // The filter flag asks for bilinear smoothing. Because the target is computed from the
            // box alone, a chart smaller than the box is enlarged to fill it, not only shrunk.
            bitmapSource = Bitmap.createScaledBitmap(bitmapSource, finalWidth, finalHeight, true);
            return bitmapSource;
        } else {
            return bitmapSource;
        }
    }

    /**
     * Add a bunch of empty lines between paragraphs and lines
     *
     * param paragraph - ref to paragraph object we modify
     * param n - how many lines
     */
    private static void addSpacing(Paragraph paragraph, int n) {
        // Each added " " paragraph takes one line of height in the parent's leading, so n controls
        // the vertical gap. With n of zero or less the paragraph stays empty.
        for (int i=0; i<n; i++){
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Writes the whole report synchronously and reports the outcome through UI-thread callbacks.
     * It needs both storage permissions, a session with a creation time, an ExportListener whose
     * statistical, geometric and spectral results are ready, and a pager whose analysis fragment
     * already holds the four chart views used below.
     */
    public static void exportSession(final Activity activity, Session session,
                                     ExportListener exportListener, SessionPagerView viewPager) {
        //проверка разрешений на доступ к хранилищу
        if (PermissionHelper.isPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionHelper.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Every step from folder creation to document.close sits in this one try. Any failure,
            // such as a missing font, an I/O error or a chart view that is not there, skips the
            // Snackbar and ends in the error toast of the catch block.
            try {
                //создаем документ
                Document document = new Document();
                //папка куда мы складываем файл pdf
                File path = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
                // A folder that already exists as a directory is reused as it is. A writable plain
                // file with the folder's name is deleted and replaced by a directory. When nothing
                // exists at that path, the whole path is created.
                if (path.exists()) {
                    if (!path.isDirectory() && path.canWrite()) {
                        path.delete();
                        path.mkdirs();
                    }
                } else path.mkdirs();
                //Имя файла
                final String fileName;
                // The replaceAll strips every run of non-digit characters from the formatted
                // creation time, so the name holds the app name, an underscore, the timestamp's
                // digits only, and ".pdf". Exporting the same session twice yields the same name,
                // and the FileOutputStream then truncates and overwrites the earlier file.
                fileName = activity.getString(R.string.app_name) + "_" + DateFormatter.formatDateTime(session.timeCreated).replaceAll("[^0-9]+", "") + ".pdf";
                final File file = new File(path, fileName);
                // The writer has to be attached before document.open, because the document sends
                // its content to every listener registered at that time.
                PdfWriter.getInstance(document, new FileOutputStream(file));
                //открываем файл pdf
                document.open();
                //Метаданные документа и шрифты используемые в PDF
                document.addTitle(activity.getString(R.string.app_name) + " " + activity.getString(R.string.exportpfd_2) + " " + activity.getString(R.string.exportpfd_1) + " " + activity.getString(R.string.from) + " " + DateFormatter.formatDate(session.timeCreated));
                document.addSubject(activity.getString(R.string.exportpfd_2));
                document.addKeywords(activity.getString(R.string.exportpfd_0));
                document.addAuthor("App " + activity.getString(R.string.app_name));
                document.addCreator("App " + activity.getString(R.string.app_name));
                // IDENTITY_H encoding with an embedded font lets the localized resource strings
                // render with whatever glyphs they contain, independent of the viewer's installed
                // fonts. Only this one base font is used, at different sizes.
                BaseFont baseFont = BaseFont.createFont("assets/fonts/aleksandrac.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                // The size and weight variants share the same base font: 15 bold for the main
                // title, 14 for section headings, 12 for the session date, 11 for subheadings, 8
                // for body text and table cells, and 5 for the footer.
                Font titleFont = new Font(baseFont, 15, Font.BOLD);
                Font dateFont = new Font(baseFont, 12);
                Font headingFont = new Font(baseFont, 14);
                Font fsmallnormal = new Font(baseFont, 8);
                Font subheadingFont = new Font(baseFont, 11);
                Font footerFont = new Font(baseFont, 5);

                //иконка приложения в PDF
                Drawable iconDrawable = ContextCompat.getDrawable(activity, R.mipmap.ic_launcher);
                // The launcher icon must resolve to a BitmapDrawable. Any other drawable type
                // makes the cast throw, and the export then falls through to the catch block.
                Bitmap iconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                int ptsImg = 34;//размеры иконки
                // The icon is resized to a fixed 34 x 34 pixels without filtering. PNG compression
                // then turns it into bytes iText can read, and the quality value 100 is ignored
                // for PNG because the format is lossless.
                Bitmap scaledIcon = Bitmap.createScaledBitmap(iconBitmap, ptsImg, ptsImg, false);
                ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                scaledIcon.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
                Image img = Image.getInstance(bitmapStream.toByteArray());
                // The position is measured from the page's lower-left corner. On the default A4
                // page of 595 x 842 points, a 34-point icon lands at x = 595 - 34 - 140 = 421 and
                // y = 842 - 34 - 28 = 780, near the top right beside the coloured heading. An
                // absolute position keeps it out of the normal text flow.
                img.setAbsolutePosition(document.getPageSize().getWidth() - img.getScaledWidth() - 140f,
                        document.getPageSize().getHeight() - img.getScaledHeight() - 28f);
                document.add(img);

                //Название приложения в PDF с цветом
                Paragraph naimapp = new Paragraph("");
                // The heading is assembled from three phrases, each with its own colour, inside
                // one right-aligned paragraph. They render as a single run of text on one line.
                Font vrasn = new Font(baseFont, 18, Font.BOLD, new BaseColor(166, 0, 0));
                naimapp.setAlignment(Paragraph.ALIGN_RIGHT);
                naimapp.add(new Phrase("V", vrasn));
                Font siwi = new Font(baseFont, 18, Font.BOLD, new BaseColor(67, 67, 67));
                naimapp.add(new Phrase("ITA", siwi));
                Font rslit = new Font(baseFont, 18, Font.BOLD, new BaseColor(164, 164, 164));
                naimapp.add(new Phrase("PULSE", rslit));
                document.add(naimapp);
                Paragraph dolpz = new Paragraph();
                // Two blank lines follow the heading, then two separators. The second rule is
                // offset by 5 points so the pair reads as a double line.
                addSpacing(dolpz, 2);
                document.add(dolpz);
                document.add(new LineSeparator());
                LineSeparator lin = new LineSeparator();
                lin.setOffset(5f);
                document.add(lin);
                Paragraph appname = new Paragraph(activity.getString(R.string.exportpfd_2), titleFont);
                appname.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(appname);
                Paragraph general = new Paragraph(activity.getString(R.string.exportpfd_1), headingFont);
                general.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(general);
                Paragraph sessdate = new Paragraph(activity.getString(R.string.from) + " " + DateFormatter.formatDateTime(session.timeCreated), dateFont);
                sessdate.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(sessdate);
                Paragraph obch = new Paragraph(activity.getString(R.string.exportpfd_3), headingFont);
                obch.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(obch);
                // The minute value is converted to int before display. The seconds shown next to
                // it are recomputed as minutes times 60, not taken from the raw duration.
                int dur = (int)   Math.ceil((session.duration / 60 ));
                // Age and sex come from stored settings, not from the session. Values of zero or
                // below are treated as unset, and those lines are left out.
                int age   = SettingsStorage.getInstance(activity).getAge();
                int sex   = SettingsStorage.getInstance(activity).getSex();
                Paragraph sobch = new Paragraph("", fsmallnormal);
                if (age > 0 ) {sobch.add( activity.getString(R.string.exportpfd_4) + ": " + age + "\n");}
                // The stored sex value is used directly as an index into the sex string array, so
                // index 0 is never printed, because of the guard above.
                if (sex > 0 ) {sobch.add( activity.getString(R.string.exportpfd_5) + ": " + (activity.getResources().getStringArray(R.array.sex)[sex]) + "\n");}
                // One string holds three lines: duration in minutes with seconds in brackets, the
                // number of recorded intervals, and the session's pulse value with its unit.
                sobch.add(activity.getString(R.string.obch_1) .concat(": ").concat( Integer.toString( dur ) ).concat(activity.getString(R.string.min)).concat(" (").concat( Integer.toString( dur * 60 ) ).concat( activity.getString(R.string.sec1) ).concat(")").concat("\n")
                        .concat(activity.getString(R.string.obch_2)).concat(": ").concat( Integer.toString(session.getListIntervals().size()) ).concat("\n")
                        .concat(activity.getString(R.string.obch_3)).concat(": ").concat( Integer.toString(session.pulse).concat(activity.getString(R.string.ud_min)) )
                    );
                // The free-text note is appended only when present. An empty but non-null note
                // still adds a line break.
                if (session.note != null) {sobch.add("\n" + session.note);}
                sobch.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(sobch);
                Paragraph vadd = new Paragraph(activity.getString(R.string.zagkrzakl), headingFont);
                vadd.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(vadd);
                Paragraph dolp = new Paragraph();
                addSpacing(dolp, 1);
                document.add(dolp);
                // The two-column table has a 1:2 width ratio and spans the full page width. Cells
                // fill row by row, so each label cell must be followed by exactly one value cell
                // to keep labels in the left column.
                PdfPTable tabladd = new PdfPTable(new float[]{1f, 2f});
                tabladd.setWidthPercentage(100);
                tabladd.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                tabladd.getDefaultCell().setColspan(1);
                // Heart rate falls into three bands: below the second limit, from the second to
                // the third limit inclusive, and above the third limit. For any value exactly one
                // band matches. The first limit is not consulted here.
                AgeElevatedLimits heartRateLimits = new AgeElevatedLimits(activity);
                tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_1), fsmallnormal));
                if (exportListener.getStatistical().getHeartRate() < heartRateLimits.getSecondLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_1_1), fsmallnormal));
                if (exportListener.getStatistical().getHeartRate() >= heartRateLimits.getSecondLimit()   && exportListener.getStatistical().getHeartRate() <= heartRateLimits.getThirdLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_1_2), fsmallnormal));
                if (exportListener.getStatistical().getHeartRate() > heartRateLimits.getThirdLimit()  ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_1_3), fsmallnormal));
                RangeLimitsMedium activityScoreLimits = new RangeLimitsMedium(activity);
                tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_2), fsmallnormal)); 
                // The activity score is recomputed on each comparison. Its four bands are at or
                // below the first limit, then up to the second, then up to the third, then above
                // the third. The value texts run from _2_4 down to _2_1 as the score rises.
                if (exportListener.getActivityScore(activity) <= activityScoreLimits.getFirstLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_2_4), fsmallnormal));
                if (exportListener.getActivityScore(activity)  > activityScoreLimits.getFirstLimit()   && exportListener.getActivityScore(activity)  <= activityScoreLimits.getSecondLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_2_3), fsmallnormal));
                if (exportListener.getActivityScore(activity)  > activityScoreLimits.getSecondLimit()   && exportListener.getActivityScore(activity)  <= activityScoreLimits.getThirdLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_2_2), fsmallnormal));
                if (exportListener.getActivityScore(activity)  > activityScoreLimits.getThirdLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_2_1), fsmallnormal));
                BroadSpanLimits Yandeks = new BroadSpanLimits(activity);
                tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_4), fsmallnormal));
                // Spread is graded against the limits of BroadSpanLimits. The first three bands
                // are half-open ranges starting at the lower bound, and the last band begins at
                // the fourth limit.
                if (exportListener.getGeometric().getSpread() < Yandeks.getFirstLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_4_1), fsmallnormal));
                if (exportListener.getGeometric().getSpread() >= Yandeks.getFirstLimit()   && exportListener.getGeometric().getSpread() < Yandeks.getSecondLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_4_2), fsmallnormal));
                if (exportListener.getGeometric().getSpread() >= Yandeks.getSecondLimit()   && exportListener.getGeometric().getSpread() < Yandeks.getThirdLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_4_3), fsmallnormal));
                if (exportListener.getGeometric().getSpread()>= Yandeks.getFourthLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_4_4), fsmallnormal));
                tabladd.addCell(new Phrase(activity.getString(R.string.energy), fsmallnormal));
                FixedLimits energyLimits = new FixedLimits(activity);
                // Energy uses five half-open bands: below L1, [L1, L2), [L2, L3), [L3, L4) and at
                // or above L4. With limits of, for example, 300, 700, 1500 and 6000, an energy of
                // 700 falls in [L2, L3) and adds zagkrzakl_5_3. The same bands are reused for the
                // text on page three.
                if (exportListener.getEnergy() < energyLimits.getFirstLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_5_1), fsmallnormal));
                if (exportListener.getEnergy() >= energyLimits.getFirstLimit()   && exportListener.getEnergy() < energyLimits.getSecondLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_5_2), fsmallnormal));
                if (exportListener.getEnergy() >= energyLimits.getSecondLimit()  && exportListener.getEnergy() < energyLimits.getThirdLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_5_3), fsmallnormal));
                if (exportListener.getEnergy() >= energyLimits.getThirdLimit()  && exportListener.getEnergy() < energyLimits.getFourthLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_5_4), fsmallnormal));
                if (exportListener.getEnergy() >= energyLimits.getFourthLimit() ) tabladd.addCell(new Phrase(activity.getString(R.string.zagkrzakl_5_5), fsmallnormal));
                document.add(tabladd);
                //Размеры окнп для печати страницы PDF
                Rectangle limits = document.getPageSize();
                //преобразование графика в изображение для страницы PDF
                ByteArrayOutputStream rhythmStream = new ByteArrayOutputStream();
                // Each chart view supplies its current rendering as a bitmap, so the PDF shows
                // whatever the chart displays at export time.
                Bitmap rhythmBitmap = viewPager.analysisFragment.cardioIntervalogram.getChartBitmap();
                // On an A4 page the box is 595 points wide and 842 / 2.6 ≈ 323 points tall after
                // the int cast. Pixel sizes from scaleBitmap are then placed as point sizes, and a
                // chart too tall for the space left on the page moves to the next page.
                Bitmap scaledRhythm = scaleBitmap(rhythmBitmap, (int) limits.getWidth(), (int) (limits.getHeight() / 2.6));
                scaledRhythm.compress(Bitmap.CompressFormat.PNG, 100, rhythmStream);
                // Unlike the icon, this image has no absolute position. It flows after the table
                // and is centred horizontally.
                Image img_dop = Image.getInstance(rhythmStream.toByteArray());
                img_dop.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER);
                document.add(img_dop);

                //2 страница PDF
                document.newPage();
                // A second page starts here with the time-domain statistics block, then the
                // histogram and its geometric values.
                Paragraph vplus = new Paragraph(activity.getString(R.string.exportpfd_6), headingFont);
                vplus.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(vplus);
                Paragraph specvplus = new Paragraph( "", fsmallnormal);
                // The listener is queried again for each line, not cached. The int casts drop
                // fractional parts, so an SDNN of 42.9 ms prints as 42.
                specvplus.add( activity.getString(R.string.hr)  +   ": " + Integer.toString(exportListener.getStatistical().getHeartRate()).concat(activity.getString(R.string.ud_min)) + "\n"  );
                specvplus.add( activity.getString(R.string.srx) +   ": " + Integer.toString(exportListener.getStatistical().getMeanRr()).concat(activity.getString(R.string.ms)) + "\n"     );
                specvplus.add( activity.getString(R.string.sdnn)+   ": " + Integer.toString((int) exportListener.getStatistical().getStandardDeviation()).concat(activity.getString(R.string.ms)) + "\n"   );
                specvplus.add( activity.getString(R.string.cv)  +   ": " + Integer.toString((int) exportListener.getStatistical().getCoefficientOfVariation()).concat("%") + "\n"      );
                specvplus.add( activity.getString(R.string.rmssd)+ ": " + Integer.toString((int) exportListener.getStatistical().getRmssd()).concat(activity.getString(R.string.ms)) + "\n"  );
                // The last line has no trailing newline, so the next heading follows directly
                // without an empty line.
                specvplus.add( activity.getString(R.string.pnn50)+ ": " + Integer.toString((int) exportListener.getStatistical().getPnn50()).concat("%")  );
                specvplus.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(specvplus);
                Paragraph vat = new Paragraph(activity.getString(R.string.exportpfd_7), headingFont);
                vat.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(vat);
                ByteArrayOutputStream histogramStream = new ByteArrayOutputStream();
                // The histogram uses the same 2.6 height divisor as the rhythm chart, and it sits
                // between the heading and the mode, peak-percent and stress-index lines.
                Bitmap histogramBitmap = viewPager.analysisFragment.histogram.getChartBitmap();
                Bitmap scaledHistogram = scaleBitmap(histogramBitmap, (int) limits.getWidth(), (int) (limits.getHeight() / 2.6));
                scaledHistogram.compress(Bitmap.CompressFormat.PNG, 100, histogramStream);
                Image img_doptwo = Image.getInstance(histogramStream.toByteArray());
                img_doptwo.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER);
                document.add(img_doptwo);
                Paragraph specvat = new Paragraph( "", fsmallnormal);
                specvat.add(activity.getString(R.string.mo) +  ": " + Integer.toString((int) exportListener.getGeometric().getMode()).concat(activity.getString(R.string.ms)) + "\n" );
                specvat.add(activity.getString(R.string.amo) + ": " + Integer.toString((int) exportListener.getGeometric().getPeakPercent()).concat("%") + "\n" );
                // The stress index is already an int, so it is printed as is, followed by the unit
                // string.
                specvat.add(activity.getString(R.string.si) +  ": " + exportListener.getStressIndex() + activity.getString(R.string.ed) );
                specvat.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(specvat);
                // This page break ends page two, so page three opens with the spectral section.
                document.newPage();

                //3 страница PDF
                Paragraph akard = new Paragraph(activity.getString(R.string.exportpfd_10), headingFont);
                akard.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(akard);
                ByteArrayOutputStream powerRangesStream = new ByteArrayOutputStream();
                // Two charts share page three. The power-range chart gets about 323 points of
                // height and the spectrogram, at 842 / 3.1 ≈ 271, a smaller box, leaving room for
                // the headings and text below.
                Bitmap powerRangesBitmap = viewPager.analysisFragment.powerRangesChart.getChartBitmap();
                Bitmap scaledPowerRanges = scaleBitmap(powerRangesBitmap, (int) limits.getWidth(), (int) (limits.getHeight() / 2.6));
                scaledPowerRanges.compress(Bitmap.CompressFormat.PNG, 100, powerRangesStream);
                Image img_four = Image.getInstance(powerRangesStream.toByteArray());
                img_four.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER);
                document.add(img_four);
                ByteArrayOutputStream spectrumStream = new ByteArrayOutputStream();
                Bitmap spectrumBitmap = viewPager.analysisFragment.spectrogram.getChartBitmap();
                Bitmap scaledSpectrum = scaleBitmap(spectrumBitmap, (int) limits.getWidth(), (int) (limits.getHeight() / 3.1));
                scaledSpectrum.compress(Bitmap.CompressFormat.PNG, 100, spectrumStream);
                Image img_five = Image.getInstance(spectrumStream.toByteArray());
                img_five.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER);
                document.add(img_five);
                Paragraph specrr = new Paragraph( "", fsmallnormal);
                // The absolute powers are truncated to int for display. Each percentage is
                // computed by toPercent from the uncast power value, so a percentage reflects the
                // exact value, not the truncated one.
                int tp = (int) exportListener.getSpectral().getTotalPower();
                int hf = (int) exportListener.getSpectral().getHighPower();
                int lf = (int) exportListener.getSpectral().getLowPower();
                int vlf = (int) exportListener.getSpectral().getVeryLowPower();
                specrr.add( activity.getString(R.string.tp)  +   ": " + tp  + "\n"  );
                specrr.add( activity.getString(R.string.hf) +   ": " + hf + " (" + (int) exportListener.getSpectral().toPercent(exportListener.getSpectral().getHighPower()) + "%)"  + "\n"  );
                specrr.add( activity.getString(R.string.lf) +   ": " + lf + " (" + (int) exportListener.getSpectral().toPercent(exportListener.getSpectral().getLowPower()) + "%)"  + "\n"  );
                specrr.add( activity.getString(R.string.vlf)  +   ": " + vlf + " (" + (int) exportListener.getSpectral().toPercent(exportListener.getSpectral().getVeryLowPower()) + "%)"  + "\n"  );
                // The two band ratios are printed rounded to two decimals, not truncated like the
                // powers.
                specrr.add( activity.getString(R.string.ic) +   ": " + MathUtils.roundToTwoDecimals(exportListener.getSpectral().getBandRatio()) + "\n"     );
                specrr.add( activity.getString(R.string.vago)+ ": " + MathUtils.roundToTwoDecimals(exportListener.getSpectral().getLowHighRatio()) + "\n"  );
                specrr.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(specrr);
                Paragraph gist = new Paragraph(activity.getString(R.string.exportpfd_11), headingFont);
                gist.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(gist);
                Paragraph specgist = new Paragraph( "", fsmallnormal);
                // The balance index is rounded to two decimals and followed by the unit string.
                // The activity score comes next as a percentage.
                specgist.add(activity.getString(R.string.vp) +   ": " + MathUtils.roundToTwoDecimals(exportListener.getBalanceIndex())  + activity.getString(R.string.ed) + "\n"  );
                specgist.add( activity.getString(R.string.result)+ ": " + exportListener.getActivityScore(activity) +"%" + "\n"   );
                specgist.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(specgist);
                Paragraph sigma = new Paragraph(activity.getString(R.string.zagkrzak2), headingFont);
                sigma.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(sigma);
                Paragraph specsigma= new Paragraph( "", fsmallnormal);
                // The same activity score is printed again under its own heading, with the graded
                // interpretation paragraph just below.
                specsigma.add(activity.getString(R.string.lest_sost) +  ": " + exportListener.getActivityScore(activity) +"%" );
                specsigma.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(specsigma);
                Paragraph sstsigma = new Paragraph( "", fsmallnormal);
                // These use the same four activity-score bands as the page-one table, but add
                // longer interpretation texts. pars_res_4 belongs to the lowest band and
                // pars_res_1 to the highest.
                if (exportListener.getActivityScore(activity) <= activityScoreLimits.getFirstLimit() )
                    sstsigma.add(activity.getString(R.string.pars_res_4));

                if (exportListener.getActivityScore(activity) >  activityScoreLimits.getFirstLimit()   && exportListener.getActivityScore(activity) <= activityScoreLimits.getSecondLimit() )
                    sstsigma.add(activity.getString(R.string.pars_res_3));

                if (exportListener.getActivityScore(activity) >  activityScoreLimits.getSecondLimit()   && exportListener.getActivityScore(activity) <= activityScoreLimits.getThirdLimit() )
                    sstsigma.add(activity.getString(R.string.pars_res_2));

                if (exportListener.getActivityScore(activity) >  activityScoreLimits.getThirdLimit() )
                    sstsigma.add(activity.getString(R.string.pars_res_1));
                sstsigma.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(sstsigma);
                Paragraph useful = new Paragraph(activity.getString(R.string.sost_reg_sys), subheadingFont);
                useful.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(useful);
                Paragraph dolnosti = new Paragraph();
                addSpacing(dolnosti, 1);
                document.add(dolnosti);
                // This second two-column table has the same 1:2 layout. It holds one row per
                // regulation state, each built from a label followed by the matching description.
                PdfPTable tabladduse = new PdfPTable(new float[]{1f, 2f});
                tabladduse.setWidthPercentage(100);
                tabladduse.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                tabladduse.getDefaultCell().setColspan(1);
                tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_1), fsmallnormal));
                // Each state is expected to lie between -2 and 2, and each of the five values
                // picks one description. A value outside that range adds no cell, leaving the
                // label without a partner in the row.
                int s1 = exportListener.getFirstRegulationState(activity);
                if (s1 == -2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_1_1), fsmallnormal));
                if (s1 == -1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_1_2), fsmallnormal));
                if (s1 ==  0) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_1_3), fsmallnormal));
                if (s1 ==  1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_1_4), fsmallnormal));
                if (s1 ==  2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_1_5), fsmallnormal));
                tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_2), fsmallnormal));
                int s2 = exportListener.getSecondRegulationState(activity);
                if (s2 == -2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_2_1), fsmallnormal));
                if (s2 == -1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_2_2), fsmallnormal));
                if (s2 ==  0) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_2_3), fsmallnormal));
                if (s2 ==  1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_2_4), fsmallnormal));
                if (s2 ==  2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_2_5), fsmallnormal));
                tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_3), fsmallnormal));
                int s3 = exportListener.getThirdRegulationState(activity);
                if (s3 == -2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_3_1), fsmallnormal));
                if (s3 == -1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_3_2), fsmallnormal));
                if (s3 ==  0) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_3_3), fsmallnormal));
                if (s3 ==  1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_3_4), fsmallnormal));
                if (s3 ==  2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_3_5), fsmallnormal));
                tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_4), fsmallnormal));
                int s4 = exportListener.getFourthRegulationState(activity);
                if (s4 == -2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_4_1), fsmallnormal));
                if (s4 == -1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_4_2), fsmallnormal));
                if (s4 ==  0) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_4_3), fsmallnormal));
                if (s4 ==  1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_4_4), fsmallnormal));
                if (s4 ==  2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_4_5), fsmallnormal));
                tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_5), fsmallnormal));
                int s5 = exportListener.getFifthRegulationState(activity);
                if (s5 == -2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_5_1), fsmallnormal));
                if (s5 == -1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_5_2), fsmallnormal));
                if (s5 ==  0) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_5_3), fsmallnormal));
                if (s5 ==  1) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_5_4), fsmallnormal));
                if (s5 ==  2) tabladduse.addCell(new Phrase(activity.getString(R.string.sost_reg_sys_5_5), fsmallnormal));
                document.add(tabladduse);

                // The subheading is created first but added to the document only after the result
                // paragraph is filled, so the order on the page is heading, then result.
                Paragraph be = new Paragraph("", subheadingFont);
                be.add(activity.getString(R.string.be_title) +   "\n"   );
                Paragraph be_result = new Paragraph("", fsmallnormal);
                // The five energy bands are the same as in the page-one table, here mapped to
                // longer texts.
                if (exportListener.getEnergy() < energyLimits.getFirstLimit() ) be_result.add(activity.getString(R.string.be_bar_300));
                if (exportListener.getEnergy() >= energyLimits.getFirstLimit()   && exportListener.getEnergy() < energyLimits.getSecondLimit() ) be_result.add(activity.getString(R.string.be_bar_300_700));
                if (exportListener.getEnergy() >= energyLimits.getSecondLimit()  && exportListener.getEnergy() < energyLimits.getThirdLimit() ) be_result.add(activity.getString(R.string.be_bar_700_1500));
                if (exportListener.getEnergy() >= energyLimits.getThirdLimit()  && exportListener.getEnergy() < energyLimits.getFourthLimit() ) be_result.add(activity.getString(R.string.be_bar_1500_6000));
                if (exportListener.getEnergy() >= energyLimits.getFourthLimit() ) be_result.add(activity.getString(R.string.be_bar_6000));
                be_result.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(be);
                document.add(be_result);


                Paragraph bak = new Paragraph("", subheadingFont);
                bak.add(activity.getString(R.string.bak_title) +   "\n"   );
                Paragraph bak_result = new Paragraph("", fsmallnormal);
                int adaptationScore = exportListener.getAdaptationScore();
                // The adaptation score is graded against fixed cut-offs, not a limits class: below
                // 33, from 33 up to but not including 66, and 66 or more. A score of 65 yields
                // ksh_bar_66.
                if (adaptationScore < 33 ) {
                    bak_result.add(activity.getString(R.string.ksh_bar_33));
                } else if (adaptationScore >= 33 && adaptationScore < 66 ) {
                    bak_result.add(activity.getString(R.string.ksh_bar_66));
                } else if ( adaptationScore >= 66 ) {
                    bak_result.add(activity.getString(R.string.ksh_bar_66_100));
                }
                be_result.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(bak);
                document.add(bak_result);

                Paragraph idc = new Paragraph("", subheadingFont);
                idc.add(activity.getString(R.string.stress_index));
                Paragraph idc_result = new Paragraph("", fsmallnormal);
                // The stress index uses seven fixed half-open bands with bounds 30, 60, 120, 200,
                // 500 and 1000. For example, 150 satisfies 120 ≤ 150 < 200 and adds stress_4.
                // Negative values fall in the first band.
                int stressIndex = exportListener.getStressIndex();
                if (stressIndex < 30 ) idc_result.add(activity.getString(R.string.stress_1));
                if (stressIndex >= 30   && stressIndex < 60 ) idc_result.add(activity.getString(R.string.stress_2));
                if (stressIndex >= 60  && stressIndex <  120 ) idc_result.add(activity.getString(R.string.stress_3));
                if (stressIndex >= 120  && stressIndex < 200 ) idc_result.add(activity.getString(R.string.stress_4));
                if (stressIndex >= 200 && stressIndex<500 ) idc_result.add(activity.getString(R.string.stress_5));
                if (stressIndex >= 500 && stressIndex < 1000 ) idc_result.add(activity.getString(R.string.stress_6));
                if (stressIndex >= 1000 ) idc_result.add(activity.getString(R.string.stress_7));
                idc_result.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(idc);
                document.add(idc_result);

                Paragraph ku = new Paragraph("", subheadingFont);
                ku.add(activity.getString(R.string.centr_uprav_ritm));
                Paragraph ku_result = new Paragraph("", fsmallnormal);
                // Only the sign of the third regulation state matters here: negative, zero and
                // positive each select one of three texts. The order of those texts differs from
                // the ascending resource numbering.
                if (exportListener.getThirdRegulationState(activity) < 0 ) ku_result.add(activity.getString(R.string.centr_uprav_ritm1));
                if (exportListener.getThirdRegulationState(activity) == 0 ) ku_result.add(activity.getString(R.string.centr_uprav_ritm3));
                if (exportListener.getThirdRegulationState(activity) > 0 ) ku_result.add(activity.getString(R.string.centr_uprav_ritm2));
                ku_result.setAlignment(Paragraph.ALIGN_LEFT);
                document.add(ku);
                document.add(ku_result);

                // The closing rules repeat the header's layout of two blank lines and a double
                // line, framing the report before the small footer lines.
                Paragraph dolp1 = new Paragraph();
                addSpacing(dolp1, 2);
                document.add(dolp1);
                document.add(new LineSeparator());
                LineSeparator lin2 = new LineSeparator();
                lin2.setOffset(5f);
                document.add(lin2);

                // The footer lines use the 5-point font and are centred.
                Paragraph appnamefoot = new Paragraph("", footerFont);
                appnamefoot.add(activity.getString(R.string.exportpfd_12));
                appnamefoot.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(appnamefoot);

                Paragraph url = new Paragraph("", footerFont);
                url.add(activity.getString(R.string.exportpfd_05));
                url.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(url);

                // Closing flushes the remaining content and the file structure to the output
                // stream. The file is only a complete PDF after this, which is why the Snackbar
                // offering to open it comes afterwards.
                document.close();
                // Snackbar and toast calls are posted through runOnUiThread, so they run on the
                // main thread whichever thread built the PDF.
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        // The message joins a success text, a fixed folder label with the file
                        // name, and a hint on a second line. The action button opens the file just
                        // written.
                        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), ( activity.getString(R.string.exportpfd_00) + ":\n../PellaRa_Export/" + fileName + "\n" + activity.getString(R.string.exportpfd_03)), Snackbar.LENGTH_LONG)
                                .setAction( activity.getString(R.string.open), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //переход на другой экран по готовности методом startActivityForResult()
                                        //Подготовка PDF файла к просмотру на телефоне по запросу
                                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // The read-grant flag lets the receiving viewer read the
                                        // content URI without storage permission of its own.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // The authority must equal the package name plus
                                        // ".provider" and match a FileProvider declared by the app
                                        // whose paths cover the export folder. getUriForFile
                                        // refuses files outside those paths.
                                        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                                        intent.setDataAndType(uri, mimetype);
                                        try {
                                            // The result arrives under request code 10.
                                            activity.startActivityForResult(intent, 10);
                                        } catch (ActivityNotFoundException e) {
                                            // When no installed app handles the view intent, an
                                            // error toast is shown instead.
                                            ToastMaker.error(activity, activity.getString(R.string.not_found_viewer_pdf)).show();
                                        }

                                    }
                                });
                        // This replaces the LENGTH_LONG given to make with an explicit 8000
                        // milliseconds, giving the user time to press the action.
                        snackbar.setDuration(8 * 1000);
                        snackbar.show();
                    }
                });
            } catch(Exception ex) {
                // The toast shows the generic failure text plus the exception message. String
                // concatenation turns a null message into the text "null".
                ex.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastMaker.error(activity, activity.getString(R.string.exportpfd_02) + "\n" + ex.getMessage()).show();
                    }
                });
            }
        } else {
            // Without both the read and write storage permissions nothing is created or written.
            // The only result is this toast, shown directly on the calling thread.
            ToastMaker.error(activity, activity.getString(R.string.need_permission)).show();
        }
    }
}
