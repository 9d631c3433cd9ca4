/*
 * Builds and holds the collage layout catalogue: one list of templates per image count, where list
 * index i serves i+1 images. Counts 1 to 20 come from JSON files under templates/, loaded through
 * PuzzleRes. Counts 21 to 100 are generated in a thread pool by the inner ChipRes subclasses,
 * which write the same JSON shape (a data object with rect, control and binding arrays) on a
 * 1000-unit square. The combined generators reuse the asset templates for smaller counts through
 * getPuzzleRess, so the first twenty lists must be loaded before any generator runs. Access goes
 * through the lazily created singleton, whose first call runs loadPuzzles and blocks until every
 * generated list is ready.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WBManager, but only getCount answers from the catalogue; both getRes overloads return
 * null and isRes returns false, so callers fetch templates through getPuzzleRess.
 */
public class LayoutPuzzleManage implements WBManager {

    /**
     * Random strips: the square is cut into equal bands, each split into at least two pieces of
     * random size. The band offset y goes into slots 0 and 2 and the running x into slots 1 and 3,
     * so the bands stand as columns, the transpose of Chip2PuzzleRes. Every instance gets a
     * different layout.
     */
    private class ChipPuzzleRes extends ChipRes {
        /**
         * Builds rows bands of 1000/rows units each. Every band takes its piece count from
         * elementsPerRow and gets random piece sizes scaled to fill 1000, and its rectangles are
         * named l1, l2 and so on across the whole layout. generateControls then adds the dividing
         * lines and their bindings.
         */
        @Override
        public JSONObject generateLayout(int imageNumber) throws JSONException {

            // One band per five images, rounded down, and the loop shrinks rows until each band
            // can hold two pieces. For every count this file passes (21 to 100), rows is simply
            // imageNumber/5: 21 gives 4 and 100 gives 20. imageNumber must be at least 2 to keep
            // rows at 1 or more for the division that follows.
            int rows = Math.max(1, imageNumber / 5);
            while (rows * 2 > imageNumber){
                rows--;
            }

            // 根据每行元素数量将元素分配到各行中
            List<Integer> elementsPerRow = new ArrayList<>();
            // The first and last bands both start with imageNumber/rows pieces, raised to 2 if
            // lower. With rows = imageNumber/5 this is always 5 or more.
            int maxElementsPerRow = imageNumber / rows;
            if (maxElementsPerRow < 2) {
                maxElementsPerRow = 2; // 最少2个
            }

            elementsPerRow.add(maxElementsPerRow); // 第一行
            int remainingElements = imageNumber - maxElementsPerRow;

            // Middle bands take at most 5 pieces each and keep 2 in reserve for every band still
            // to come. Trace for 24 images: rows 4, first band 6, remaining 18. Band 1 takes
            // min(5, 18-4)=5 and band 2 takes min(5, 13-2)=5, leaving 8. The last band's 6 then
            // leaves 2 over.
            for (int i = 1; i < rows -1; i++) {
                int elementsInThisRow = Math.min(5, remainingElements - (rows - i - 1) * 2); // 给后面每行至少留2个位置
                elementsPerRow.add(elementsInThisRow);
                remainingElements -= elementsInThisRow;
            }
            elementsPerRow.add(maxElementsPerRow); // 最后一行
            remainingElements -= maxElementsPerRow;

            // Leftover pieces all go to the last band, which is why it can be larger than the
            // others: 6,5,5,8 in the 24-image trace. With rows of 1 the list still holds two
            // entries, but only the first is read.
            if (remainingElements > 0) {
                elementsPerRow.set(elementsPerRow.size()-1, elementsPerRow.get(elementsPerRow.size()-1) + remainingElements);
            }

            // Output shape is {data: {rect, horizontal_control, vertical_control,
            // horizontal_binding, vertical_binding}}. This matches the control keys the combined
            // generators test when filtering asset templates.
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray rectArray = new JSONArray(); // 存储所有矩形
            JSONArray horizontalControls = new JSONArray(); // 水平控制矩形
            JSONArray verticalControls = new JSONArray(); // 垂直控制矩形
            JSONArray horizontalBinding = new JSONArray(); // 水平绑定
            JSONArray verticalBinding = new JSONArray(); // 垂直绑定

            // Unseeded, so piece sizes differ from run to run and no seed is kept to rebuild a
            // layout.
            Random random = new Random();
            List<List<String>> rowRectNames = new ArrayList<>();
            // rowRects keeps each band's rectangles in order, which generateControls needs to find
            // neighbours; rectArray on its own no longer shows where bands start and end.
            List<List<JSONObject>> rowRects = new ArrayList<>();


                int y = 0;
                // 生成每行矩形并计算空间大小
                int rectCount = 0;
                for (int row = 0; row < rows; row++) {
                    int elementsInThisRow = elementsPerRow.get(row);
                    List<String> rowNames = new ArrayList<>();
                    List<JSONObject> rowRectangles = new ArrayList<>();

                    // Band thickness truncates. 1000/6 is 166, so six bands end at 996 and leave 4
                    // units uncovered, while the cross-band lines still run to 1000.
                    int baseHeight = 1000 /rows;

                    int[] rectWidths = new int[elementsInThisRow];
                    int totalWidth = 0;

                    // 生成随机宽度并累加到总宽度
                    for (int i = 0; i < elementsInThisRow; i++) {
                        // Raw sizes fall in 150..299, so before scaling the largest piece in a
                        // band is under twice the smallest.
                        rectWidths[i] = 150 + random.nextInt(150); // 生成随机宽度
                        totalWidth += rectWidths[i];
                    }

                    // 按比例放大矩形宽度
                    double scaleFactor = 1000.0 / totalWidth;
                    // Scaling by 1000/total and truncating loses up to one unit per piece.
                    // Example: three raw sizes of 200 total 600, and each becomes (int)333.33 =
                    // 333, so the sum is 999.
                    for (int i = 0; i < elementsInThisRow; i++) {
                        rectWidths[i] = (int) (rectWidths[i] * scaleFactor);
                    }

                    // 调整剩余空间（处理放大后的差值）
                    int widthDifference = 1000 - sumArray(rectWidths);
                    // The truncation loss goes onto the first piece so the band spans exactly
                    // 0..1000; in the example that piece becomes 334.
                    rectWidths[0] += widthDifference; // 将差值加到第一块

                    int x = 0;

                    // The rectCount guard caps naming at imageNumber rectangles even if the band
                    // counts summed higher. Names run l1..lN over the whole layout and do not
                    // restart per band.
                    for (int i = 0; i < elementsInThisRow && rectCount < imageNumber; i++){
                        int width = rectWidths[i];
                        JSONObject rect = new JSONObject();
                        rectCount++;
                        String name = "l" + rectCount;
                        rect.put("name", name);
                        // generateControls reads this slot order back: slot 3 is the cut between
                        // neighbours, slots 0 and 2 are the band's extent, and slot 2 of a band's
                        // first piece is the band edge. The two methods must change together.
                        rect.put("position", new JSONArray().put(y).put(x).put(y+baseHeight).put(x+width));
                        rectArray.put(rect);

                        rowNames.add(name);
                        rowRectangles.add(rect);
                        x += width;
                    }
                    // y advances once per band, so every piece in one band shares the same slots 0
                    // and 2.
                    y += baseHeight;
                    rowRectNames.add(rowNames); // 保存每行的矩形名称
                    rowRects.add(rowRectangles); // 保存每行的矩形位置
                }

            // rowRects holds the same JSONObjects already placed in rectArray; generateControls
            // only reads them and writes into the four arrays passed in.
            generateControls(rowRects, horizontalControls, verticalControls, horizontalBinding, verticalBinding);
            // 添加控制矩形和绑定到 JSON
            data.put("rect", rectArray);
            data.put("horizontal_control", horizontalControls);
            data.put("vertical_control", verticalControls);
            data.put("horizontal_binding", horizontalBinding);
            data.put("vertical_binding", verticalBinding);
            json.put("data", data);
            return json;
        }


        /**
         * Adds two kinds of lines. Each pair of neighbouring pieces inside a band gets a c-line
         * bound to just those two pieces. Each pair of adjacent bands gets a b-line bound to every
         * piece on both sides. c and b numbering each start at 1 and run on across bands. A
         * one-piece band gives no c-line, and a single band gives no b-line.
         */
        private void generateControls(List<List<JSONObject>> rowRects,
                                      JSONArray horizontalControls,
                                      JSONArray verticalControls,
                                      JSONArray horizontalBinding,
                                      JSONArray verticalBinding) throws JSONException {

            int verticalRectCount = 1; // 初始化 b 矩形计数器
            int horizontalRectCount = 1; // 初始化 c 矩形计数器

            // 处理每行矩形的水平控制
            for (List<JSONObject> currentRow : rowRects) {
                for (int j = 0; j < currentRow.size() - 1; j++) {
                    JSONObject rect1 = currentRow.get(j);
                    JSONObject rect2 = currentRow.get(j + 1);
                    int y1 = rect1.getJSONArray("position").getInt(3);
                    int midX1 = rect1.getJSONArray("position").getInt(0);
                    int midX2 = rect1.getJSONArray("position").getInt(2);
                    JSONObject horizontalRect = new JSONObject();
                    horizontalRect.put("name", "c" + horizontalRectCount);
                    horizontalRect.put("position", new JSONArray().put(midX1).put(y1).put(midX2).put(y1));
                    horizontalControls.put(horizontalRect);
                    // 绑定上下两个矩形
                    JSONArray topRects = new JSONArray();
                    JSONArray bottomRects = new JSONArray();
                    // top_rect holds the piece before the cut and bottom_rect the one after; here
                    // each list has exactly one name.
                    topRects.put(rect1.getString("name"));
                    bottomRects.put(rect2.getString("name"));
                    JSONObject horizontalBindingObj = new JSONObject();
                    horizontalBindingObj.put("name", "c" + horizontalRectCount);
                    horizontalBindingObj.put("top_rect", topRects);
                    horizontalBindingObj.put("bottom_rect", bottomRects);
                    horizontalBinding.put(horizontalBindingObj);
                    horizontalRectCount++; // 更新 c 矩形计数器
                }
            }

            // 处理跨行的垂直控制
            for (int row = 0; row < rowRects.size() - 1; row++) {
                List<JSONObject> currentRow = rowRects.get(row);
                List<JSONObject> nextRow = rowRects.get(row + 1);

                // 生成 b 控制线，位于当前行第一个矩形的右侧
                int x1 = currentRow.get(0).getJSONArray("position").getInt(2); // 当前行第一个矩形的右侧
                JSONObject verticalRect = new JSONObject();
                verticalRect.put("name", "b" + verticalRectCount);
                verticalRect.put("position", new JSONArray().put(x1).put(0).put(x1).put(1000));
                verticalControls.put(verticalRect);

                // 绑定垂直矩形的左右两侧
                JSONArray leftRects = new JSONArray();
                JSONArray rightRects = new JSONArray();
                // Walking to the length of the longer band lists every name from both sides even
                // when the counts differ, for example 5 pieces on the left and 8 on the right.
                for (int k = 0; k < Math.max(currentRow.size(), nextRow.size()); k++) {
                    if (k < currentRow.size()) leftRects.put(currentRow.get(k).getString("name"));
                    if (k < nextRow.size()) rightRects.put(nextRow.get(k).getString("name"));
                }

                JSONObject verticalBindingObj = new JSONObject();
                verticalBindingObj.put("name", "b" + verticalRectCount);
                verticalBindingObj.put("left_rect", leftRects);
                verticalBindingObj.put("right_rect", rightRects);
                verticalBinding.put(verticalBindingObj);

                verticalRectCount++; // 更新 b 矩形计数器
            }
        }
    }

    /**
     * Same row counts and random sizing as ChipPuzzleRes, but slots are written y, x, y+height,
     * x+baseWidth: each row is a band 1000/rows tall with its pieces side by side.
     */
    private class Chip2PuzzleRes extends ChipRes {

        /**
         * Uses the same row split and random sizing steps as ChipPuzzleRes; only the roles of x
         * and y and the slot order differ. If the split rule changes, both copies must be kept in
         * step.
         */
        @Override
        public JSONObject generateLayout(int imageNumber) throws JSONException {


            // Same row count rule as ChipPuzzleRes: rows is imageNumber/5 for 21 to 100, and
            // inputs below 2 bring rows to 0 before the division that follows.
            int rows = Math.max(1, imageNumber / 5);
            while (rows * 2 > imageNumber){
                rows--;
            }

            // 根据每行元素数量将元素分配到各行中
            List<Integer> elementsPerRow = new ArrayList<>();
            int maxElementsPerRow = imageNumber / rows;
            if (maxElementsPerRow < 2) {
                maxElementsPerRow = 2; // 最少2个
            }

            elementsPerRow.add(maxElementsPerRow); // 第一行
            int remainingElements = imageNumber - maxElementsPerRow;

            // Middle rows are capped at 5 pieces and keep 2 in reserve for each row after them.
            // Whatever remains after the last row is added to that last row.
            for (int i = 1; i < rows -1; i++) {
                int elementsInThisRow = Math.min(5, remainingElements - (rows - i - 1) * 2); // 给后面每行至少留2个位置
                elementsPerRow.add(elementsInThisRow);
                remainingElements -= elementsInThisRow;
            }
            elementsPerRow.add(maxElementsPerRow); // 最后一行
            remainingElements -= maxElementsPerRow;

            if (remainingElements > 0) {
                elementsPerRow.set(elementsPerRow.size()-1, elementsPerRow.get(elementsPerRow.size()-1) + remainingElements);
            }

            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray rectArray = new JSONArray(); // 存储所有矩形
            JSONArray horizontalControls = new JSONArray(); // 水平控制矩形
            JSONArray verticalControls = new JSONArray(); // 垂直控制矩形
            JSONArray horizontalBinding = new JSONArray(); // 水平绑定
            JSONArray verticalBinding = new JSONArray(); // 垂直绑定

            Random random = new Random();
            int rectCount = 0;
            List<List<String>> rowRectNames = new ArrayList<>();
            List<List<JSONObject>> rowRects = new ArrayList<>();


            // Here x is the band offset and advances once per row, while y restarts at 0 in each
            // row and runs along the pieces.
            int x = 0;
            // 生成每行矩形并计算空间大小
            for (int row = 0; row < rows; row++) {
                int elementsInThisRow = elementsPerRow.get(row);
                List<String> rowNames = new ArrayList<>();
                List<JSONObject> rowRectangles = new ArrayList<>();

                // Truncated band size. With rows 4 (21 to 24 images) it is 250 and the bands tile
                // 0..1000 exactly; with rows 7 it is 142 and they end at 994.
                int baseWidth = 1000 /rows;

                int[] rectHeights = new int[elementsInThisRow];
                int totalHeight = 0;

                // 生成随机高度并累加到总高度
                for (int i = 0; i < elementsInThisRow; i++) {
                    // Raw heights of 150..299 are scaled to fill 1000, and the truncation
                    // remainder goes to the first piece, as in ChipPuzzleRes.
                    rectHeights[i] = 150 + random.nextInt(150); // 生成随机高度
                    totalHeight += rectHeights[i];
                }

                // 按比例放大矩形高度
                double scaleFactor = 1000.0 / totalHeight;
                for (int i = 0; i < elementsInThisRow; i++) {
                    rectHeights[i] = (int) (rectHeights[i] * scaleFactor);
                }

                // 调整剩余空间（处理放大后的差值）
                int heightDifference = 1000 - sumArray(rectHeights);
                rectHeights[0] += heightDifference; // 将差值加到第一块

                int y = 0;

                for (int i = 0; i < elementsInThisRow && rectCount < imageNumber; i++){
                    int height = rectHeights[i];
                    JSONObject rect = new JSONObject();
                    rectCount++;
                    String name = "l" + rectCount;
                    rect.put("name", name);
                    // generateControls reads these slots back: slot 2 is the cut between
                    // neighbours, slots 1 and 3 are the band's extent, and slot 3 of a row's first
                    // piece is the row's lower edge.
                    rect.put("position", new JSONArray().put(y).put(x).put(y+height).put(x+baseWidth));
                    rectArray.put(rect);

                    rowNames.add(name);
                    rowRectangles.add(rect);
                    y += height;
                }
                x += baseWidth;
                rowRectNames.add(rowNames); // 保存每行的矩形名称
                rowRects.add(rowRectangles); // 保存每行的矩形位置
            }

            generateControls(rowRects, horizontalControls, verticalControls, horizontalBinding, verticalBinding);
            // 添加控制矩形和绑定到 JSON
            data.put("rect", rectArray);
            data.put("horizontal_control", horizontalControls);
            data.put("vertical_control", verticalControls);
            data.put("horizontal_binding", horizontalBinding);
            data.put("vertical_binding", verticalBinding);
            json.put("data", data);
            return json;
        }


        /**
         * Mirrors ChipPuzzleRes.generateControls with the axes swapped. Each neighbouring pair
         * within a row gets a c-line in vertical_control and vertical_binding, and each pair of
         * adjacent rows gets a b-line in horizontal_control and horizontal_binding. Each kind is
         * numbered from 1.
         */
        private void generateControls(List<List<JSONObject>> rowRects,
                                      JSONArray horizontalControls,
                                      JSONArray verticalControls,
                                      JSONArray horizontalBinding,
                                      JSONArray verticalBinding) throws JSONException {

            int horizontalRectCount = 1; // 初始化 b 矩形计数器
            int verticalRectCount = 1; // 初始化 c 矩形计数器

            // 处理每行矩形的垂直控制
            for (List<JSONObject> currentRow : rowRects) {
                for (int j = 0; j < currentRow.size() - 1; j++) {
                    JSONObject rect1 = currentRow.get(j);
                    JSONObject rect2 = currentRow.get(j + 1);
                    // The cut sits at piece j's running end (slot 2), and the line spans the row
                    // from slot 1 to slot 3. Example: in row 250..500, a first piece ending at 412
                    // yields 412,250,412,500.
                    int x1 = rect1.getJSONArray("position").getInt(2);
                    int midY1 = rect1.getJSONArray("position").getInt(1);
                    int midY2 = rect1.getJSONArray("position").getInt(3);
                    JSONObject verticalRect = new JSONObject();
                    verticalRect.put("name", "c" + verticalRectCount);
                    verticalRect.put("position", new JSONArray().put(x1).put(midY1).put(x1).put(midY2));
                    verticalControls.put(verticalRect);
                    // 绑定左右两个矩形
                    JSONArray leftRects = new JSONArray();
                    JSONArray rightRects = new JSONArray();
                    leftRects.put(rect1.getString("name"));
                    rightRects.put(rect2.getString("name"));
                    JSONObject verticalBindingObj = new JSONObject();
                    verticalBindingObj.put("name", "c" + verticalRectCount);
                    verticalBindingObj.put("left_rect", leftRects);
                    verticalBindingObj.put("right_rect", rightRects);
                    verticalBinding.put(verticalBindingObj);
                    verticalRectCount++; // 更新 c 矩形计数器
                }
            }

            // 处理跨行的水平控制
            for (int row = 0; row < rowRects.size() - 1; row++) {
                List<JSONObject> currentRow = rowRects.get(row);
                List<JSONObject> nextRow = rowRects.get(row + 1);

                // 生成 b 控制线，位于当前行第一个矩形的底部
                int y1 = currentRow.get(0).getJSONArray("position").getInt(3); // 当前行第一个矩形的底部
                JSONObject horizontalRect = new JSONObject();
                horizontalRect.put("name", "b" + horizontalRectCount);
                horizontalRect.put("position", new JSONArray().put(0).put(y1).put(1000).put(y1));
                horizontalControls.put(horizontalRect);

                // 绑定水平矩形的上下侧
                JSONArray topRects = new JSONArray();
                JSONArray bottomRects = new JSONArray();
                // Every piece of the upper row goes to top_rect and every piece of the lower row
                // goes to bottom_rect, whatever their counts.
                for (int k = 0; k < Math.max(currentRow.size(), nextRow.size()); k++) {
                    if (k < currentRow.size()) topRects.put(currentRow.get(k).getString("name"));
                    if (k < nextRow.size()) bottomRects.put(nextRow.get(k).getString("name"));
                }

                JSONObject horizontalBindingObj = new JSONObject();
                horizontalBindingObj.put("name", "b" + horizontalRectCount);
                horizontalBindingObj.put("top_rect", topRects);
                horizontalBindingObj.put("bottom_rect", bottomRects);
                horizontalBinding.put(horizontalBindingObj);

                horizontalRectCount++; // 更新 b 矩形计数器
            }
        }
    }


    /**
     * Builds a uniform grid of equal cells with straight control lines. loadPuzzles adds it only
     * for counts above 80 that fill the grid exactly, so every cell is used there; the index
     * checks below still handle a short last row.
     */
    private class GridPuzzleRes extends ChipRes {

        @Override
        public JSONObject generateLayout(int imageNumber) throws JSONException {

            // 计算行列数
            int rows = (int) Math.sqrt(imageNumber);
            // rows is floor(sqrt(n)) and cols is ceil(n/rows). Examples: 90 gives 9 by 10, 99
            // gives 9 by 11, and 100 gives 10 by 10. The loop after grows the smaller side until
            // rows*cols covers n.
            int cols = (int) Math.ceil(imageNumber / (double) rows);

            while (rows * cols < imageNumber) {
                if (rows < cols) rows++;
                else cols++;
            }

            int totalWidth = 1000;
            int totalHeight = 1000;

            // Cell sizes truncate: 1000/11 = 90, so 11 columns cover 990 units.
            int cellWidth = totalWidth / cols;
            int cellHeight = totalHeight / rows;

            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray rectArray = new JSONArray();
            JSONArray horizontalControls = new JSONArray();
            JSONArray verticalControls = new JSONArray();
            JSONArray horizontalBinding = new JSONArray();
            JSONArray verticalBinding = new JSONArray();

            List<String> rectNames = new ArrayList<>();

            // 计算偏移以居中图片
            int offsetX = (totalWidth - cellWidth * cols) / 2;
            // The truncation remainder is split on both sides to centre the grid. With 11 columns,
            // 10 units are left over, so offsetX is 5 and the grid spans 5..995.
            int offsetY = (totalHeight - cellHeight * rows) / 2;

            // 生成矩形
            for (int i = 0; i < imageNumber; i++) {
                // Images fill row by row: image i sits at row i/cols and column i%cols, and the
                // min calls keep the far edges within 1000. Unlike the chip generators, positions
                // here are written as x1, y1, x2, y2.
                int row = i / cols;
                int col = i % cols;

                int x1 = offsetX + col * cellWidth;
                int y1 = offsetY + row * cellHeight;
                int x2 = Math.min(x1 + cellWidth, totalWidth);
                int y2 = Math.min(y1 + cellHeight, totalHeight);

                String rectName = "l" + (i + 1);
                rectNames.add(rectName);

                JSONObject rect = new JSONObject();
                rect.put("name", rectName);
                rect.put("position", new JSONArray().put(x1).put(y1).put(x2).put(y2));
                rectArray.put(rect);
            }

            // 添加水平控制线
            for (int r = 1; r < rows; r++) {
                // Horizontal lines c1..c(rows-1) sit on each inner row boundary but run the full
                // 0..1000 width, not just the centred span.
                int y = offsetY + r * cellHeight;
                JSONObject line = new JSONObject();
                line.put("name", "c" + r);
                line.put("position", new JSONArray().put(0).put(y).put(totalWidth).put(y));
                horizontalControls.put(line);
            }

            // 添加垂直控制线
            for (int c = 1; c < cols; c++) {
                // Vertical lines b1..b(cols-1) sit on each inner column boundary and likewise run
                // the full 0..1000 height.
                int x = offsetX + c * cellWidth;
                JSONObject line = new JSONObject();
                line.put("name", "b" + c);
                line.put("position", new JSONArray().put(x).put(0).put(x).put(totalHeight));
                verticalControls.put(line);
            }

            // 生成水平绑定
            for (int r = 0; r < rows - 1; r++) {
                JSONArray topRects = new JSONArray();
                JSONArray bottomRects = new JSONArray();

                for (int c = 0; c < cols; c++) {
                    // For boundary r, each cell above is paired with the cell below it, column by
                    // column. The binding is named c(r+1) so it matches the line at offsetY +
                    // (r+1)*cellHeight. A cell with no partner below, in a short last row, is left
                    // out.
                    int topIndex = r * cols + c;
                    int bottomIndex = (r + 1) * cols + c;
                    if (topIndex < imageNumber && bottomIndex < imageNumber) {
                        topRects.put(rectNames.get(topIndex));
                        bottomRects.put(rectNames.get(bottomIndex));
                    }
                }
                // A binding is written only when at least one pair exists, so the binding array
                // can be shorter than the control array.
                if (topRects.length() > 0 && bottomRects.length() > 0) {
                    JSONObject binding = new JSONObject();
                    binding.put("name", "c" + (r + 1));
                    binding.put("top_rect", topRects);
                    binding.put("bottom_rect", bottomRects);
                    horizontalBinding.put(binding);
                }
            }

            // 生成垂直绑定
            for (int c = 0; c < cols - 1; c++) {
                JSONArray leftRects = new JSONArray();
                JSONArray rightRects = new JSONArray();

                for (int r = 0; r < rows; r++) {
                    // Column c is paired with column c+1 row by row under the name b(c+1), which
                    // matches the line at offsetX + (c+1)*cellWidth. A missing right neighbour in
                    // a short last row drops that pair.
                    int leftIndex = r * cols + c;
                    int rightIndex = r * cols + (c + 1);
                    if (leftIndex < imageNumber && rightIndex < imageNumber) {
                        leftRects.put(rectNames.get(leftIndex));
                        rightRects.put(rectNames.get(rightIndex));
                    }
                }
                if (leftRects.length() > 0 && rightRects.length() > 0) {
                    JSONObject binding = new JSONObject();
                    binding.put("name", "b" + (c + 1));
                    binding.put("left_rect", leftRects);
                    binding.put("right_rect", rightRects);
                    verticalBinding.put(binding);
                }
            }

            // 添加控制矩形和绑定到 JSON
            data.put("rect", rectArray);
            data.put("horizontal_control", horizontalControls);
            data.put("vertical_control", verticalControls);
            data.put("horizontal_binding", horizontalBinding);
            data.put("vertical_binding", verticalBinding);
            json.put("data", data);
            return json;
        }

    }

    /**
     * Tiles four smaller asset templates into the quadrants of one layout. Each quadrant takes the
     * qualifying template at index selectTemp from the list for its share of images. The lists
     * come from the outer manager's getPuzzleRess, so these instances need the lists for 1 to 20
     * images loaded first.
     */
    public class CombinedChipPuzzleRes extends ChipRes {

         /**
          * Position, counted from 0, among the qualifying templates of each quadrant's list. A
          * template qualifies only if its data carries a horizontal_control or a vertical_control.
          * loadPuzzles sets this from 0 to 14.
          */
         int selectTemp = 0;

        @Override
        public JSONObject generateLayout(int imageNumber) throws JSONException {
            // 均匀分配 imageNumber 张图片到 4 个子模板
            int[] imageRects = distributeRects(imageNumber, 4);
            // distributeRects gives the extra images to the leading slots, and swapping slots 1
            // and 3 moves them onto the diagonal. Example: 22 images give 6,6,5,5, which becomes
            // 6,5,5,6, so quadrants 0 and 3 get 6 each.
            int temp = imageRects[1];
            imageRects[1] = imageRects[3];
            imageRects[3] = temp;

            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject(); // 包含所有子模板的矩形


            JSONArray mainRects = new JSONArray(); // 存储整个模板的矩形
            int offsetX,offsetY;
            int subImageCount;
            int allcount = 0;
            for (int i = 0; i < 4; i++) {
                subImageCount = imageRects[i]; // 当前子模板的图片数量
                // 计算当前子模板的偏移量
                offsetX = (i % 2) == 0 ? 0 : 500;
                offsetY = (i / 2) == 0 ? 0 : 500;
                // 获取对应数量的模板
                List<PuzzleRes> puzzleList = getPuzzleRess(subImageCount);
                JSONObject templatJson = null;
                int index = 0;
                // Walks the list counting only templates that have a data object with a non-null
                // control array. When that count reaches selectTemp, the loop breaks with
                // templatJson set.
                for (int t = 0; t < puzzleList.size(); t++){
                    templatJson = puzzleList.get(t).getJsonObject();
                    if(!templatJson.isNull("data")) {
                        JSONObject data1 = templatJson.getJSONObject("data");
                        if (!data1.isNull("horizontal_control") || !data1.isNull("vertical_control")) {
                            if (index == selectTemp){
                                break;
                            }
                            index++;
                        }
                    }
                    // Every path that does not break resets templatJson, so running off the end of
                    // the list leaves it null instead of holding the last template read.
                    templatJson = null;
                }

                // 将子模板的矩形添加到大模板中
                if(templatJson == null){
                    // If any quadrant's list has fewer than selectTemp+1 qualifying templates, the
                    // whole layout is null, and loadPuzzles drops such instances.
                    return null;
                }
                // Reparsing the text makes a private copy, so the scaling below writes into the
                // copy and the shared template in the catalogue keeps its coordinates.
                JSONObject aTemplatJson = new JSONObject(templatJson.toString());
                JSONObject subTemplateData = aTemplatJson.getJSONObject("data");


                JSONArray subMainRects = subTemplateData.getJSONArray("rect");
                for (int j = 0; j < subMainRects.length(); j++) {
                    JSONObject rect = subMainRects.getJSONObject(j);
                    JSONArray position = rect.getJSONArray("position");
                    for (int p = 0; p < position.length(); p++) {
                        // Each coordinate is halved with truncation and then shifted by its
                        // quadrant offset: even slots by offsetX, odd slots by offsetY. Example:
                        // 200,400,600,1000 in quadrant 3 becomes 600,700,800,1000.
                        position.put(p, (int)(position.getInt(p) * 0.5)  + (p%2 == 0? offsetX:offsetY));
                    }
                    // Names become rect_0, rect_1 and so on, and image becomes a 1-based index,
                    // both numbered across all four quadrants. Any other keys of the template rect
                    // are kept.
                    rect.put("name", "rect_"+allcount);
                    rect.put("image", allcount+1);
                    mainRects.put(rect);
                    allcount++;
                }
            }
            // Only rect is written, so the sub-templates' control lines and bindings are dropped
            // and the combined layout has no horizontal_control or vertical_control.
            data.put("rect", mainRects);

            json.put("data", data);

            return json;
        }


        /**
         * Must be called before loadDataFromFile, because the layout is built once from this value
         * and then kept.
         */
        public void setSelectTemp(int selectTemp) {
            this.selectTemp = selectTemp;
        }

    }

    /**
     * Applies the same quadrant tiling for more than 80 images, but each quadrant is itself a
     * CombinedChipPuzzleRes for 20 to 25 images. The result holds sixteen asset templates, each
     * drawn at a quarter of its size.
     */
    public class CombinedChip3PuzzleRes extends ChipRes {

        /**
         * The selectTemp handed to quadrant 0; quadrants 1 to 3 get the next three values.
         * loadPuzzles uses 0 to 4.
         */
        int startTemp = 0;

        @Override
        public JSONObject generateLayout(int imageNumber) throws JSONException {
            // 均匀分配 imageNumber 张图片到 4 个子模板
            int[] imageRects = distributeRects(imageNumber, 4);
            // Same diagonal swap as CombinedChipPuzzleRes: 83 images split into 21,21,21,20, which
            // becomes 21,20,21,21.
            int temp = imageRects[1];
            imageRects[1] = imageRects[3];
            imageRects[3] = temp;

            int tempIndex = startTemp;
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject(); // 包含所有子模板的矩形


            JSONArray mainRects = new JSONArray(); // 存储整个模板的矩形
            int offsetX,offsetY;
            int subImageCount;
            int allcount = 0;
            for (int i = 0; i < 4; i++) {
                subImageCount = imageRects[i]; // 当前子模板的图片数量
                // 计算当前子模板的偏移量
                offsetX = (i % 2) == 0 ? 0 : 500;
                offsetY = (i / 2) == 0 ? 0 : 500;

                // 用组合模板作为子模板
                CombinedChipPuzzleRes combinedChipPuzzleRes = new CombinedChipPuzzleRes();
                // Order matters: the image count and selectTemp must be set before
                // loadDataFromFile, which builds the inner layout once. The inner object splits
                // again and looks up the outer manager's lists for 5 to 7 images.
                combinedChipPuzzleRes.setImageNumber(subImageCount);
                combinedChipPuzzleRes.setSelectTemp(tempIndex);
                combinedChipPuzzleRes.loadDataFromFile();

                JSONObject templatJson = combinedChipPuzzleRes.getJsonObject();


                // Each quadrant moves one index further, so a startTemp of s uses s, s+1, s+2 and
                // s+3.
                tempIndex++;
                // 将子模板的矩形添加到大模板中
                JSONObject aTemplatJson = new JSONObject(templatJson.toString());
                JSONObject subTemplateData = aTemplatJson.getJSONObject("data");


                JSONArray subMainRects = subTemplateData.getJSONArray("rect");
                for (int j = 0; j < subMainRects.length(); j++) {

                    JSONObject rect = subMainRects.getJSONObject(j);
                    JSONArray position = rect.getJSONArray("position");
                    for (int p = 0; p < position.length(); p++) {
                        // Halving a second time puts an asset coordinate at a quarter of its value
                        // plus both offsets. Example: 1000 in inner quadrant 3 stays 1000, then
                        // becomes 500 in outer quadrant 0.
                        position.put(p, (int)(position.getInt(p) * 0.5)  + (p%2 == 0? offsetX:offsetY));
                    }
                    // The inner rect_* names and image numbers are overwritten with one fresh
                    // sequence over all four quadrants.
                    rect.put("name", "rect_"+allcount);
                    rect.put("image", allcount+1);
                    mainRects.put(rect);
                    allcount++;
                }
            }
            data.put("rect", mainRects);

            json.put("data", data);

            return json;
        }


        public void setStartTemp(int startTemp) {
            this.startTemp = startTemp;
        }

    }

    /**
     * Uses quadrant tiling like CombinedChipPuzzleRes, but quadrant i takes the qualifying
     * template at startTemp + i, so the four quadrants draw different templates.
     */
    public class CombinedChip2PuzzleRes extends ChipRes {

        /**
         * loadPuzzles uses 0, 4, 8, 12 and 16, so the five instances for one count draw on windows
         * of four indexes that do not overlap.
         */
        int startTemp = 0;

        @Override
        public JSONObject generateLayout(int imageNumber) throws JSONException {
            // 均匀分配 imageNumber 张图片到 4 个子模板
            int[] imageRects = distributeRects(imageNumber, 4);
            int temp = imageRects[1];
            imageRects[1] = imageRects[3];
            imageRects[3] = temp;

            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject(); // 包含所有子模板的矩形


            JSONArray mainRects = new JSONArray(); // 存储整个模板的矩形
            int offsetX,offsetY;
            int subImageCount;
            int allcount = 0;
            int tempIndex = startTemp;
            for (int i = 0; i < 4; i++) {
                subImageCount = imageRects[i]; // 当前子模板的图片数量
                // 计算当前子模板的偏移量
                offsetX = (i % 2) == 0 ? 0 : 500;
                offsetY = (i / 2) == 0 ? 0 : 500;
                // 获取对应数量的模板
                List<PuzzleRes> puzzleList = getPuzzleRess(subImageCount);
                JSONObject templatJson = null;
                int index = 0;
                for (int t = 0; t < puzzleList.size(); t++){
                    templatJson = puzzleList.get(t).getJsonObject();
                    if(!templatJson.isNull("data")) {
                        JSONObject data1 = templatJson.getJSONObject("data");
                        if (!data1.isNull("horizontal_control") || !data1.isNull("vertical_control")) {
                            // Compared with the advancing tempIndex rather than a fixed value, so
                            // each quadrant looks for a different position.
                            if (index == tempIndex){
                                break;
                            }
                            index++;
                        }
                    }
                    templatJson = null;
                }
                // Advances before the null check. Quadrant i needs at least startTemp+i+1
                // qualifying templates in its list, or the whole layout is null.
                tempIndex++;

                // 将子模板的矩形添加到大模板中
                if(templatJson == null){
                    return null;
                }
                JSONObject aTemplatJson = new JSONObject(templatJson.toString());
                JSONObject subTemplateData = aTemplatJson.getJSONObject("data");


                JSONArray subMainRects = subTemplateData.getJSONArray("rect");
                for (int j = 0; j < subMainRects.length(); j++) {
                    JSONObject rect = subMainRects.getJSONObject(j);
                    JSONArray position = rect.getJSONArray("position");
                    for (int p = 0; p < position.length(); p++) {
                        position.put(p, (int)(position.getInt(p) * 0.5)  + (p%2 == 0? offsetX:offsetY));
                    }
                    rect.put("name", "rect_"+allcount);
                    rect.put("image", allcount+1);
                    mainRects.put(rect);
                    allcount++;
                }
            }
            data.put("rect", mainRects);

            json.put("data", data);

            return json;
        }


        public void setStartTemp(int startTemp) {
            this.startTemp = startTemp;
        }

    }

    /**
     * Base for the generated templates. It replaces file loading with generateLayout, run once for
     * the current image number, and supplies the two helpers the subclasses share.
     */
    private abstract class ChipRes extends PuzzleRes {

        @Override
        public void loadDataFromFile() {
            try {
                // The null check makes repeat calls do nothing: iniItem calls loadDataFromFile
                // again on combined items that loadPuzzles has already loaded, and the layout is
                // kept rather than rebuilt. A null result from generateLayout leaves the field
                // null, so a later call tries again.
                if (jsonObject == null) {
                    // 初始化布局模板
                    jsonObject = generateLayout(getImageNumber());
                }
            } catch (Exception e) {
                // Any exception, JSON or runtime, is printed and swallowed, leaving jsonObject as
                // it was. loadPuzzles checks for a null result only on the combined kinds.
                e.printStackTrace();
            }
        }

        /**
         * Splits n into k near-equal counts, with the earlier slots getting one extra each; k must
         * be positive. Example: n 23, k 4 gives mean 5, and the first loop leaves n at 3, so the
         * counts become 6,6,6,5.
         */
        public int[] distributeRects(int n, int k){
            int[] counts = new int[k];
            //均匀分配
            int mean = n/k;
            int big_index = 0;
            int i;
            for (i=0;i<k;i++){
                counts[i] = mean;
                // After this loop n holds n % k, which is always below k, so the next loop keeps
                // big_index within the array.
                n -= mean;
            }
            for (int j = 0;j < n; j++){
                counts[big_index]++;
                big_index++;
            }
            return counts;
        }

        /**
         * Used after scaling to measure how many units truncation dropped from a band's piece
         * sizes.
         */
        public int sumArray(int[] array) {
            int sum = 0;
            for (int num : array) {
                sum += num;
            }
            return sum;
        }

        /**
         * Must return the full template JSON with its data object, or null when no layout could be
         * built.
         */
        public abstract JSONObject generateLayout(int imageNumber) throws JSONException;

    }

    /**
     * The context passed to the first getSingletManager call. It is kept for the singleton's life
     * and handed to every item built here.
     */
    private Context context;
    /**
     * Set at the start of loadPuzzles and never cleared, so the catalogue is built at most once
     * per instance.
     */
    private boolean loading;
    /**
     * The one instance, created and loaded on the first getSingletManager call; later calls ignore
     * their context argument.
     */
    private static LayoutPuzzleManage bManager;
    /**
     * Template lists by image count: once loadPuzzles has finished, index i serves i+1 images.
     */
    private List<List<PuzzleRes>> puzzles;

    /**
     * The first call blocks until loadPuzzles has built the lists for 1 to 100 images, including
     * the parallel generation.
     */
    public static LayoutPuzzleManage getSingletManager(Context context) {
        if (bManager == null) {
            bManager = new LayoutPuzzleManage(context);
            bManager.loadPuzzles();
        }
        return bManager;
    }

    private LayoutPuzzleManage(Context context) {
        this.context = context;
        puzzles = new ArrayList<List<PuzzleRes>>();
    }

    /**
     * Loads one asset template. The layout path must be set before loadDataFromFile, which reads
     * it, and the icon location type is set afterwards.
     */
    private PuzzleRes iniItem(Context context, String name, String path,
                              int number) {
        PuzzleRes item = new PuzzleRes();
        item.setContext(context);
        item.setName(name);
        item.setImageNumber(number);
        item.setLayoutPath(path);
        item.loadDataFromFile();
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * Works like the four-argument overload, then sets needScale once the data is loaded.
     */
    private PuzzleRes iniItem(Context context, String name, String path,
                              int number, boolean needScale) {
        PuzzleRes item = new PuzzleRes();
        item.setContext(context);
        item.setName(name);
        item.setImageNumber(number);
        item.setLayoutPath(path);
        item.loadDataFromFile();
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setNeedScale(needScale);
        return item;
    }

    /**
     * Finishes a generated item. It sets the image number and context first, then a name of the
     * form t_<count>_1, which every generated item of that count shares. It then calls
     * loadDataFromFile, which builds the layout only if none exists yet.
     */
    private PuzzleRes iniItem(PuzzleRes item,Context context,int number){

        item.setImageNumber(number);
        item.setContext(context);
        item.setName("t_" + String.valueOf(number) + "_1");
        item.setIconType(WBRes.LocationType.ASSERT);
        item.loadDataFromFile();

                return item;
    }

    /**
     * Fills the lists for 1 to 20 images from assets on the calling thread, then generates the
     * lists for 21 to 100 in a thread pool. It waits for every task and appends the results in
     * count order. The asset lists must be in place before the tasks start, because the combined
     * generators read them through getPuzzleRess.
     */
    public void loadPuzzles() {
        if (loading)
            return;
        loading = true;


        // The list for one image sits at index 0, which is where getPuzzleRess maps counts of 1
        // and 0.
        List<PuzzleRes> l0 = new ArrayList<PuzzleRes>();
        l0.add(iniItem(context, "t_1_34", "templates/img_number_1/template34.json", 1));
        l0.add(iniItem(context, "t_1_circular", "templates/img_number_1/template10.json", 1));
        l0.add(iniItem(context, "t_1_86", "templates/img_number_1/template86.json", 1));
        l0.add(iniItem(context, "t_1_53", "templates/img_number_1/template53.json", 1));
        l0.add(iniItem(context, "t_1_54", "templates/img_number_1/template54.json", 1));
        l0.add(iniItem(context, "t_1_55", "templates/img_number_1/template55.json", 1));
        l0.add(iniItem(context, "t_1_1", "templates/img_number_1/template3.json", 1));
        l0.add(iniItem(context, "t_1_3", "templates/img_number_1/template1.json", 1));
        l0.add(iniItem(context, "t_1_5", "templates/img_number_1/template5.json", 1));
        l0.add(iniItem(context, "t_1_19", "templates/img_number_1/template19.json", 1));
        l0.add(iniItem(context, "t_1_20", "templates/img_number_1/template20.json", 1));
        l0.add(iniItem(context, "t_1_2", "templates/img_number_1/template6.json", 1));
        l0.add(iniItem(context, "t_1_4", "templates/img_number_1/template9.json", 1));
        l0.add(iniItem(context, "t_1_6", "templates/img_number_1/template8.json", 1));
        l0.add(iniItem(context, "t_1_7", "templates/img_number_1/template4.json", 1));
        l0.add(iniItem(context, "t_1_8", "templates/img_number_1/template2.json", 1));
        l0.add(iniItem(context, "t_1_35", "templates/img_number_1/template35.json", 1));
        l0.add(iniItem(context, "t_1_36", "templates/img_number_1/template36.json", 1));
        l0.add(iniItem(context, "t_1_37", "templates/img_number_1/template37.json", 1));
        l0.add(iniItem(context, "t_1_38", "templates/img_number_1/template38.json", 1));
        l0.add(iniItem(context, "t_1_39", "templates/img_number_1/template39.json", 1));
        l0.add(iniItem(context, "t_1_40", "templates/img_number_1/template40.json", 1));
        l0.add(iniItem(context, "t_1_41", "templates/img_number_1/template41.json", 1));
        l0.add(iniItem(context, "t_1_42", "templates/img_number_1/template42.json", 1));
        l0.add(iniItem(context, "t_1_43", "templates/img_number_1/template43.json", 1));
        l0.add(iniItem(context, "t_1_44", "templates/img_number_1/template44.json", 1));
        l0.add(iniItem(context, "t_1_45", "templates/img_number_1/template45.json", 1));
        l0.add(iniItem(context, "t_1_46", "templates/img_number_1/template46.json", 1));
        l0.add(iniItem(context, "t_1_47", "templates/img_number_1/template47.json", 1));
        l0.add(iniItem(context, "t_1_48", "templates/img_number_1/template48.json", 1));
        l0.add(iniItem(context, "t_1_49", "templates/img_number_1/template49.json", 1));
        l0.add(iniItem(context, "t_1_50", "templates/img_number_1/template50.json", 1));
        l0.add(iniItem(context, "t_1_51", "templates/img_number_1/template51.json", 1));
        l0.add(iniItem(context, "t_1_52", "templates/img_number_1/template52.json", 1));
        l0.add(iniItem(context, "t_1_56", "templates/img_number_1/template56.json", 1));
        l0.add(iniItem(context, "t_1_57", "templates/img_number_1/template57.json", 1));
        l0.add(iniItem(context, "t_1_58", "templates/img_number_1/template58.json", 1));
        l0.add(iniItem(context, "t_1_59", "templates/img_number_1/template59.json", 1));
        l0.add(iniItem(context, "t_1_60", "templates/img_number_1/template60.json", 1));
        l0.add(iniItem(context, "t_1_61", "templates/img_number_1/template61.json", 1));
        l0.add(iniItem(context, "t_1_62", "templates/img_number_1/template62.json", 1));
        l0.add(iniItem(context, "t_1_63", "templates/img_number_1/template63.json", 1));
        l0.add(iniItem(context, "t_1_65", "templates/img_number_1/template65.json", 1));
        l0.add(iniItem(context, "t_1_66", "templates/img_number_1/template66.json", 1));
        l0.add(iniItem(context, "t_1_67", "templates/img_number_1/template67.json", 1));
        l0.add(iniItem(context, "t_1_68", "templates/img_number_1/template68.json", 1));
        l0.add(iniItem(context, "t_1_69", "templates/img_number_1/template69.json", 1));
        l0.add(iniItem(context, "t_1_70", "templates/img_number_1/template70.json", 1));
        l0.add(iniItem(context, "t_1_71", "templates/img_number_1/template71.json", 1));
        l0.add(iniItem(context, "t_1_72", "templates/img_number_1/template72.json", 1));
        l0.add(iniItem(context, "t_1_73", "templates/img_number_1/template73.json", 1));
        l0.add(iniItem(context, "t_1_74", "templates/img_number_1/template74.json", 1));
        l0.add(iniItem(context, "t_1_75", "templates/img_number_1/template75.json", 1));
        l0.add(iniItem(context, "t_1_76", "templates/img_number_1/template76.json", 1));
        l0.add(iniItem(context, "t_1_77", "templates/img_number_1/template77.json", 1));
        l0.add(iniItem(context, "t_1_85", "templates/img_number_1/template85.json", 1));
        l0.add(iniItem(context, "t_1_78", "templates/img_number_1/template78.json", 1));
        l0.add(iniItem(context, "t_1_30", "templates/img_number_1/template30.json", 1));
        l0.add(iniItem(context, "t_1_31", "templates/img_number_1/template31.json", 1));
        l0.add(iniItem(context, "t_1_28", "templates/img_number_1/template28.json", 1));
        l0.add(iniItem(context, "t_1_29", "templates/img_number_1/template29.json", 1));
        l0.add(iniItem(context, "t_1_32", "templates/img_number_1/template32.json", 1));
        l0.add(iniItem(context, "t_1_33", "templates/img_number_1/template33.json", 1));
        l0.add(iniItem(context, "t_1_25", "templates/img_number_1/template25.json", 1));
        l0.add(iniItem(context, "t_1_26", "templates/img_number_1/template26.json", 1));
        l0.add(iniItem(context, "t_1_27", "templates/img_number_1/template27.json", 1));
        l0.add(iniItem(context, "t_1_21", "templates/img_number_1/template24.json", 1));
        l0.add(iniItem(context, "t_1_79", "templates/img_number_1/template79.json", 1));
        l0.add(iniItem(context, "t_1_80", "templates/img_number_1/template80.json", 1));
        l0.add(iniItem(context, "t_1_81", "templates/img_number_1/template81.json", 1));
        l0.add(iniItem(context, "t_1_82", "templates/img_number_1/template82.json", 1));
        l0.add(iniItem(context, "t_1_83", "templates/img_number_1/template83.json", 1));
        l0.add(iniItem(context, "t_1_84", "templates/img_number_1/template84.json", 1));
        l0.add(iniItem(context, "t_1_90", "templates/img_number_1/template90.json", 1));
        l0.add(iniItem(context, "t_1_91", "templates/img_number_1/template91.json", 1));
        l0.add(iniItem(context, "t_1_92", "templates/img_number_1/template92.json", 1));
        l0.add(iniItem(context, "t_1_93", "templates/img_number_1/template93.json", 1));
        l0.add(iniItem(context, "t_1_94", "templates/img_number_1/template94.json", 1));
        l0.add(iniItem(context, "t_1_95", "templates/img_number_1/template95.json", 1));
        l0.add(iniItem(context, "t_1_96", "templates/img_number_1/template96.json", 1));
        l0.add(iniItem(context, "t_1_97", "templates/img_number_1/template97.json", 1));


        // Lists must be added in count order, since a list's index in puzzles, not the image
        // number inside its items, decides which count it serves.
        puzzles.add(l0);


        List<PuzzleRes> l1 = new ArrayList<PuzzleRes>();
        l1.add(iniItem(context, "t_2_1", "templates/img_number_2/template3.json", 2));
        l1.add(iniItem(context, "t_2_3", "templates/img_number_2/template1.json", 2));
        l1.add(iniItem(context, "t_2_4", "templates/img_number_2/template11.json", 2));
        l1.add(iniItem(context, "t_2_9", "templates/img_number_2/template9.json", 2));
        l1.add(iniItem(context, "t_2_54", "templates/img_number_2/template54.json", 2));
        l1.add(iniItem(context, "t_2_55", "templates/img_number_2/template55.json", 2));
        l1.add(iniItem(context, "t_2_20", "templates/img_number_2/template20.json", 2));
        l1.add(iniItem(context, "t_2_14", "templates/img_number_2/template16.json", 2));
        l1.add(iniItem(context, "t_2_38", "templates/img_number_2/template38.json", 2));
        l1.add(iniItem(context, "t_2_33", "templates/img_number_2/template33.json", 2));
        l1.add(iniItem(context, "t_2_35", "templates/img_number_2/template35.json", 2));
        l1.add(iniItem(context, "t_2_34", "templates/img_number_2/template34.json", 2));
        l1.add(iniItem(context, "t_2_26", "templates/img_number_2/template26.json", 2));
        l1.add(iniItem(context, "t_2_19", "templates/img_number_2/template19.json", 2));
        l1.add(iniItem(context, "t_2_36", "templates/img_number_2/template36.json", 2));
        l1.add(iniItem(context, "t_2_37", "templates/img_number_2/template37.json", 2));
        l1.add(iniItem(context, "t_2_39", "templates/img_number_2/template39.json", 2));
        l1.add(iniItem(context, "t_2_40", "templates/img_number_2/template40.json", 2));
        l1.add(iniItem(context, "t_2_41", "templates/img_number_2/template41.json", 2));
        l1.add(iniItem(context, "t_2_42", "templates/img_number_2/template42.json", 2));
        l1.add(iniItem(context, "t_2_43", "templates/img_number_2/template43.json", 2));
        l1.add(iniItem(context, "t_2_44", "templates/img_number_2/template44.json", 2));
        l1.add(iniItem(context, "t_2_45", "templates/img_number_2/template45.json", 2));
        l1.add(iniItem(context, "t_2_46", "templates/img_number_2/template46.json", 2));
        l1.add(iniItem(context, "t_2_47", "templates/img_number_2/template47.json", 2));
        l1.add(iniItem(context, "t_2_48", "templates/img_number_2/template48.json", 2));
        l1.add(iniItem(context, "t_2_49", "templates/img_number_2/template49.json", 2));
        l1.add(iniItem(context, "t_2_50", "templates/img_number_2/template50.json", 2));
        l1.add(iniItem(context, "t_2_51", "templates/img_number_2/template51.json", 2));
        l1.add(iniItem(context, "t_2_52", "templates/img_number_2/template52.json", 2));
        l1.add(iniItem(context, "t_2_53", "templates/img_number_2/template53.json", 2));
        l1.add(iniItem(context, "t_2_56", "templates/img_number_2/template56.json", 2));
        l1.add(iniItem(context, "t_2_57", "templates/img_number_2/template57.json", 2));
        l1.add(iniItem(context, "t_2_58", "templates/img_number_2/template58.json", 2));
        l1.add(iniItem(context, "t_2_59", "templates/img_number_2/template59.json", 2));
        l1.add(iniItem(context, "t_2_60", "templates/img_number_2/template60.json", 2));
        l1.add(iniItem(context, "t_2_32", "templates/img_number_2/template32.json", 2));
        l1.add(iniItem(context, "t_2_30", "templates/img_number_2/template30.json", 2));
        l1.add(iniItem(context, "t_2_31", "templates/img_number_2/template31.json", 2));
        l1.add(iniItem(context, "t_2_28", "templates/img_number_2/template28.json", 2));
        l1.add(iniItem(context, "t_2_27", "templates/img_number_2/template27.json", 2));
        l1.add(iniItem(context, "t_2_15", "templates/img_number_2/template17.json", 2));
        l1.add(iniItem(context, "t_2_25", "templates/img_number_2/template25.json", 2));
        l1.add(iniItem(context, "t_2_18", "templates/img_number_2/template18.json", 2));
        l1.add(iniItem(context, "t_2_21", "templates/img_number_2/template21.json", 2));
        l1.add(iniItem(context, "t_2_24", "templates/img_number_2/template24.json", 2));
        l1.add(iniItem(context, "t_2_circular", "templates/img_number_2/template14.json", 2));
        l1.add(iniItem(context, "t_2_29", "templates/img_number_2/template29.json", 2));
        l1.add(iniItem(context, "t_2_61", "templates/img_number_2/template61.json", 2));


        puzzles.add(l1);


        List<PuzzleRes> l2 = new ArrayList<PuzzleRes>();
        l2.add(iniItem(context,"t_3_3", "templates/img_number_3/template1.json", 3));
        l2.add(iniItem(context,"t_3_5", "templates/img_number_3/template2.json", 3));
        l2.add(iniItem(context,"t_3_1", "templates/img_number_3/template4.json", 3));
        l2.add(iniItem(context,"t_3_2", "templates/img_number_3/template3.json", 3));
        l2.add(iniItem(context,"t_3_4", "templates/img_number_3/template5.json", 3));
        l2.add(iniItem(context,"t_3_6", "templates/img_number_3/template6.json", 3));
        l2.add(iniItem(context,"t_3_7", "templates/img_number_3/template9.json", 3));
        l2.add(iniItem(context,"t_3_8", "templates/img_number_3/template10.json", 3));
        l2.add(iniItem(context,"t_3_18", "templates/img_number_3/template18.json", 3));
        l2.add(iniItem(context,"t_3_14", "templates/img_number_3/template14.json", 3));
        l2.add(iniItem(context,"t_3_11", "templates/img_number_3/template11.json", 3));
        l2.add(iniItem(context,"t_3_12", "templates/img_number_3/template12.json", 3));
        l2.add(iniItem(context,"t_3_7", "templates/img_number_3/template7.json", 3));
        l2.add(iniItem(context,"t_3_28", "templates/img_number_3/template28.json", 3));
        l2.add(iniItem(context,"t_3_57", "templates/img_number_3/template57.json", 3));
        l2.add(iniItem(context,"t_3_31", "templates/img_number_3/template31.json", 3));
        l2.add(iniItem(context,"t_3_34", "templates/img_number_3/template34.json", 3));
        l2.add(iniItem(context,"t_3_23", "templates/img_number_3/template23.json", 3));
        l2.add(iniItem(context,"t_3_24", "templates/img_number_3/template24.json", 3));

        l2.add(iniItem(context,"t_3_35", "templates/img_number_3/template35.json", 3));
        l2.add(iniItem(context,"t_3_36", "templates/img_number_3/template36.json", 3));
        l2.add(iniItem(context,"t_3_38", "templates/img_number_3/template38.json", 3));
        l2.add(iniItem(context,"t_3_37", "templates/img_number_3/template37.json", 3));

        l2.add(iniItem(context,"t_3_39", "templates/img_number_3/template39.json", 3));
        l2.add(iniItem(context,"t_3_40", "templates/img_number_3/template40.json", 3));
        l2.add(iniItem(context,"t_3_41", "templates/img_number_3/template41.json", 3));
        l2.add(iniItem(context,"t_3_42", "templates/img_number_3/template42.json", 3));
        l2.add(iniItem(context,"t_3_43", "templates/img_number_3/template43.json", 3));
        l2.add(iniItem(context,"t_3_44", "templates/img_number_3/template44.json", 3));
        l2.add(iniItem(context,"t_3_45", "templates/img_number_3/template45.json", 3));
        l2.add(iniItem(context,"t_3_46", "templates/img_number_3/template46.json", 3));
        l2.add(iniItem(context,"t_3_47", "templates/img_number_3/template47.json", 3));
        l2.add(iniItem(context,"t_3_48", "templates/img_number_3/template48.json", 3));
        l2.add(iniItem(context,"t_3_49", "templates/img_number_3/template49.json", 3));
        l2.add(iniItem(context,"t_3_50", "templates/img_number_3/template50.json", 3));
        l2.add(iniItem(context,"t_3_51", "templates/img_number_3/template51.json", 3));
        l2.add(iniItem(context,"t_3_52", "templates/img_number_3/template52.json", 3));
        l2.add(iniItem(context,"t_3_53", "templates/img_number_3/template53.json", 3));
        l2.add(iniItem(context,"t_3_54", "templates/img_number_3/template54.json", 3));
        l2.add(iniItem(context,"t_3_55", "templates/img_number_3/template55.json", 3));
        l2.add(iniItem(context,"t_3_56", "templates/img_number_3/template56.json", 3));
        l2.add(iniItem(context,"t_3_58", "templates/img_number_3/template58.json", 3));
        l2.add(iniItem(context,"t_3_32", "templates/img_number_3/template32.json", 3));
        l2.add(iniItem(context,"t_3_33", "templates/img_number_3/template33.json", 3));
        l2.add(iniItem(context,"t_3_19", "templates/img_number_3/template19.json", 3));
        l2.add(iniItem(context,"t_3_20", "templates/img_number_3/template20.json", 3));
        l2.add(iniItem(context,"t_3_21", "templates/img_number_3/template21.json", 3));
        l2.add(iniItem(context,"t_3_22", "templates/img_number_3/template22.json", 3));
        l2.add(iniItem(context,"t_3_25", "templates/img_number_3/template25.json", 3));
        l2.add(iniItem(context,"t_3_26", "templates/img_number_3/template26.json", 3));
        l2.add(iniItem(context,"t_3_27", "templates/img_number_3/template27.json", 3));
        l2.add(iniItem(context,"t_3_29", "templates/img_number_3/template29.json", 3));
        l2.add(iniItem(context,"t_3_30", "templates/img_number_3/template30.json", 3));
        l2.add(iniItem(context,"t_3_17", "templates/img_number_3/template17.json", 3));
        l2.add(iniItem(context,"t_3_16", "templates/img_number_3/template16.json", 3));
        l2.add(iniItem(context,"t_3_15", "templates/img_number_3/template15.json", 3));
        l2.add(iniItem(context,"t_3_60", "templates/img_number_3/template60.json", 3));



        puzzles.add(l2);

        List<PuzzleRes> l3 = new ArrayList<PuzzleRes>();
        l3.add(iniItem(context,"t_4_1", "templates/img_number_4/template1.json", 4));
        l3.add(iniItem(context,"t_4_2", "templates/img_number_4/template5.json", 4));
        l3.add(iniItem(context,"t_4_3", "templates/img_number_4/template2.json", 4));
        l3.add(iniItem(context,"t_4_4", "templates/img_number_4/template3.json", 4));
        l3.add(iniItem(context,"t_4_5", "templates/img_number_4/template4.json", 4));
        l3.add(iniItem(context,"t_4_6", "templates/img_number_4/template6.json", 4));
        l3.add(iniItem(context,"t_4_7", "templates/img_number_4/template7.json", 4));
        l3.add(iniItem(context,"t_4_8", "templates/img_number_4/template8.json", 4));
        l3.add(iniItem(context,"t_4_17", "templates/img_number_4/template17.json", 4));
        l3.add(iniItem(context,"t_4_18", "templates/img_number_4/template18.json", 4));

        l3.add(iniItem(context,"t_4_19", "templates/img_number_4/template19.json", 4));
        l3.add(iniItem(context,"t_4_20", "templates/img_number_4/template20.json", 4));
        l3.add(iniItem(context,"t_4_9", "templates/img_number_4/template12.json", 4));
        l3.add(iniItem(context,"t_4_10", "templates/img_number_4/template13.json", 4));
        l3.add(iniItem(context,"t_4_11", "templates/img_number_4/template14.json", 4));
        l3.add(iniItem(context,"t_4_16", "templates/img_number_4/template16.json", 4));
        l3.add(iniItem(context,"t_4_circular2", "templates/img_number_4/template10.json", 4));
        l3.add(iniItem(context,"t_4_circular1", "templates/img_number_4/template9.json", 4));
        l3.add(iniItem(context,"t_4_54", "templates/img_number_4/template54.json", 4));
        l3.add(iniItem(context,"t_4_44", "templates/img_number_4/template44.json", 4));

        l3.add(iniItem(context,"t_4_45", "templates/img_number_4/template45.json", 4));
        l3.add(iniItem(context,"t_4_46", "templates/img_number_4/template46.json", 4));
        l3.add(iniItem(context,"t_4_29", "templates/img_number_4/template29.json", 4));
        l3.add(iniItem(context,"t_4_30", "templates/img_number_4/template30.json", 4));
        l3.add(iniItem(context,"t_4_31", "templates/img_number_4/template31.json", 4));
        l3.add(iniItem(context,"t_4_32", "templates/img_number_4/template32.json", 4));
        l3.add(iniItem(context,"t_4_33", "templates/img_number_4/template33.json", 4));
        l3.add(iniItem(context,"t_4_34", "templates/img_number_4/template34.json", 4));
        l3.add(iniItem(context,"t_4_35", "templates/img_number_4/template35.json", 4));
        l3.add(iniItem(context,"t_4_36", "templates/img_number_4/template36.json", 4));
        l3.add(iniItem(context,"t_4_52", "templates/img_number_4/template52.json", 4));
        l3.add(iniItem(context,"t_4_37", "templates/img_number_4/template37.json", 4));
        l3.add(iniItem(context,"t_4_38", "templates/img_number_4/template38.json", 4));
        l3.add(iniItem(context,"t_4_39", "templates/img_number_4/template39.json", 4));
        l3.add(iniItem(context,"t_4_40", "templates/img_number_4/template40.json", 4));
        l3.add(iniItem(context,"t_4_53", "templates/img_number_4/template53.json", 4));

        l3.add(iniItem(context,"t_4_41", "templates/img_number_4/template41.json", 4));
        l3.add(iniItem(context,"t_4_42", "templates/img_number_4/template42.json", 4));
        l3.add(iniItem(context,"t_4_43", "templates/img_number_4/template43.json", 4));
        l3.add(iniItem(context,"t_4_47", "templates/img_number_4/template47.json", 4));
        l3.add(iniItem(context,"t_4_48", "templates/img_number_4/template48.json", 4));
        l3.add(iniItem(context,"t_4_49", "templates/img_number_4/template49.json", 4));
        l3.add(iniItem(context,"t_4_50", "templates/img_number_4/template50.json", 4));
        l3.add(iniItem(context,"t_4_51", "templates/img_number_4/template51.json", 4));
        l3.add(iniItem(context,"t_4_52", "templates/img_number_4/template52.json", 4));
        l3.add(iniItem(context,"t_4_21", "templates/img_number_4/template21.json", 4));

        l3.add(iniItem(context,"t_4_22", "templates/img_number_4/template22.json", 4));
        l3.add(iniItem(context,"t_4_23", "templates/img_number_4/template23.json", 4));
        l3.add(iniItem(context,"t_4_24", "templates/img_number_4/template24.json", 4));
        l3.add(iniItem(context,"t_4_25", "templates/img_number_4/template25.json", 4));
        l3.add(iniItem(context,"t_4_26", "templates/img_number_4/template26.json", 4));
        l3.add(iniItem(context,"t_4_27", "templates/img_number_4/template27.json", 4));
        l3.add(iniItem(context,"t_4_28", "templates/img_number_4/template28.json", 4));

        puzzles.add(l3);



        List<PuzzleRes> l4 = new ArrayList<PuzzleRes>();
        l4.add(iniItem(context, "t_5_1", "templates/img_number_5/template1.json", 5));
        l4.add(iniItem(context, "t_5_2", "templates/img_number_5/template2.json", 5));
        l4.add(iniItem(context, "t_5_3", "templates/img_number_5/template9.json", 5));
        l4.add(iniItem(context, "t_5_4", "templates/img_number_5/template10.json", 5));
        l4.add(iniItem(context, "t_5_5", "templates/img_number_5/template6.json", 5));
        l4.add(iniItem(context, "t_5_6", "templates/img_number_5/template8.json", 5));
        l4.add(iniItem(context, "t_5_7", "templates/img_number_5/template3.json", 5));
        l4.add(iniItem(context, "t_5_8", "templates/img_number_5/template4.json", 5));
        l4.add(iniItem(context, "t_5_9", "templates/img_number_5/template7.json", 5));
        l4.add(iniItem(context, "t_5_10", "templates/img_number_5/template5.json", 5));
        l4.add(iniItem(context, "t_5_27", "templates/img_number_5/template27.json", 5));
        l4.add(iniItem(context, "t_5_28", "templates/img_number_5/template28.json", 5));
        l4.add(iniItem(context, "t_5_15", "templates/img_number_5/template15.json", 5));
        l4.add(iniItem(context, "t_5_11", "templates/img_number_5/template11.json", 5));
        l4.add(iniItem(context, "t_5_12", "templates/img_number_5/template12.json", 5));
        l4.add(iniItem(context, "t_5_13", "templates/img_number_5/template13.json", 5));
        l4.add(iniItem(context, "t_5_14", "templates/img_number_5/template14.json", 5));
        l4.add(iniItem(context, "t_5_25", "templates/img_number_5/template25.json", 5));
        l4.add(iniItem(context, "t_5_26", "templates/img_number_5/template26.json", 5));
        l4.add(iniItem(context, "t_5_16", "templates/img_number_5/template16.json", 5));
        l4.add(iniItem(context, "t_5_17", "templates/img_number_5/template17.json", 5));
        l4.add(iniItem(context, "t_5_18", "templates/img_number_5/template18.json", 5));
        l4.add(iniItem(context, "t_5_19", "templates/img_number_5/template19.json", 5));
        l4.add(iniItem(context, "t_5_20", "templates/img_number_5/template20.json", 5));
        l4.add(iniItem(context, "t_5_21", "templates/img_number_5/template21.json", 5));
        l4.add(iniItem(context, "t_5_22", "templates/img_number_5/template22.json", 5));
        l4.add(iniItem(context, "t_5_23", "templates/img_number_5/template23.json", 5));

        puzzles.add(l4);


        List<PuzzleRes> l5 = new ArrayList<PuzzleRes>();
        l5.add(iniItem(context, "t_6_1", "templates/img_number_6/template1.json", 6));
        l5.add(iniItem(context, "t_6_2", "templates/img_number_6/template10.json", 6));
        l5.add(iniItem(context, "t_6_3", "templates/img_number_6/template8.json", 6));
        l5.add(iniItem(context, "t_6_4", "templates/img_number_6/template3.json", 6));
        l5.add(iniItem(context, "t_6_5", "templates/img_number_6/template7.json", 6));
        l5.add(iniItem(context, "t_6_6", "templates/img_number_6/template9.json", 6));
        l5.add(iniItem(context, "t_6_7", "templates/img_number_6/template2.json", 6));
        l5.add(iniItem(context, "t_6_8", "templates/img_number_6/template4.json", 6));
        l5.add(iniItem(context, "t_6_9", "templates/img_number_6/template5.json", 6));
        l5.add(iniItem(context, "t_6_10", "templates/img_number_6/template6.json", 6));
        l5.add(iniItem(context, "t_6_22", "templates/img_number_6/template22.json", 6));
        l5.add(iniItem(context, "t_6_14", "templates/img_number_6/template14.json", 6));
        l5.add(iniItem(context, "t_6_15", "templates/img_number_6/template15.json", 6));
        l5.add(iniItem(context, "t_6_16", "templates/img_number_6/template16.json", 6));
        l5.add(iniItem(context, "t_6_17", "templates/img_number_6/template17.json", 6));
        l5.add(iniItem(context, "t_6_18", "templates/img_number_6/template18.json", 6));
        l5.add(iniItem(context, "t_6_19", "templates/img_number_6/template19.json", 6));
        l5.add(iniItem(context, "t_6_20", "templates/img_number_6/template20.json", 6));
        l5.add(iniItem(context, "t_6_21", "templates/img_number_6/template21.json", 6));
        l5.add(iniItem(context, "t_6_11", "templates/img_number_6/template11.json", 6));
        l5.add(iniItem(context, "t_6_12", "templates/img_number_6/template12.json", 6));
        l5.add(iniItem(context, "t_6_13", "templates/img_number_6/template13.json", 6));

        puzzles.add(l5);


        List<PuzzleRes> l6 = new ArrayList<PuzzleRes>();
        l6.add(iniItem(context, "t_7_1", "templates/img_number_7/template1.json", 7));
        l6.add(iniItem(context, "t_7_2", "templates/img_number_7/template2.json", 7));
        l6.add(iniItem(context, "t_7_3", "templates/img_number_7/template3.json", 7));
        l6.add(iniItem(context, "t_7_4", "templates/img_number_7/template4.json", 7));
        l6.add(iniItem(context, "t_7_5", "templates/img_number_7/template5.json", 7));
        l6.add(iniItem(context, "t_7_6", "templates/img_number_7/template6.json", 7));
        l6.add(iniItem(context, "t_7_13", "templates/img_number_7/template13.json", 7));
        l6.add(iniItem(context, "t_7_11", "templates/img_number_7/template11.json", 7));
        l6.add(iniItem(context, "t_7_12", "templates/img_number_7/template12.json", 7));
        l6.add(iniItem(context, "t_7_7", "templates/img_number_7/template10.json", 7));
        l6.add(iniItem(context, "t_7_8", "templates/img_number_7/template7.json", 7));
        l6.add(iniItem(context, "t_7_9", "templates/img_number_7/template8.json", 7));
        l6.add(iniItem(context, "t_7_10", "templates/img_number_7/template9.json", 7));

        puzzles.add(l6);

        List<PuzzleRes> l7 = new ArrayList<PuzzleRes>();
        l7.add(iniItem(context,"t_8_3", "templates/img_number_8/template3.json", 8));
        l7.add(iniItem(context,"t_8_1", "templates/img_number_8/template1.json", 8));
        l7.add(iniItem(context,"t_8_2", "templates/img_number_8/template2.json", 8));
        l7.add(iniItem(context,"t_8_4", "templates/img_number_8/template4.json", 8));
        l7.add(iniItem(context,"t_8_5", "templates/img_number_8/template5.json", 8));
        l7.add(iniItem(context,"t_8_6", "templates/img_number_8/template6.json", 8));
        l7.add(iniItem(context,"t_8_7", "templates/img_number_8/template7.json", 8));
        l7.add(iniItem(context,"t_8_10", "templates/img_number_8/template10.json", 8));
        l7.add(iniItem(context,"t_8_11", "templates/img_number_8/template11.json", 8));
        l7.add(iniItem(context,"t_8_8", "templates/img_number_8/template8.json", 8));
        l7.add(iniItem(context,"t_8_9", "templates/img_number_8/template9.json", 8));

        puzzles.add(l7);



        List<PuzzleRes> l8 = new ArrayList<PuzzleRes>();
        l8.add(iniItem(context,"t_9_1", "templates/img_number_9/template1.json", 9));
        l8.add(iniItem(context,"t_9_2", "templates/img_number_9/template2.json", 9));
        l8.add(iniItem(context,"t_9_3", "templates/img_number_9/template3.json", 9));
        l8.add(iniItem(context,"t_9_4", "templates/img_number_9/template4.json", 9));
        l8.add(iniItem(context,"t_9_11", "templates/img_number_9/template11.json", 9));
        l8.add(iniItem(context,"t_9_9", "templates/img_number_9/template9.json", 9));
        l8.add(iniItem(context,"t_9_10", "templates/img_number_9/template10.json", 9));
        l8.add(iniItem(context,"t_9_7", "templates/img_number_9/template7.json", 9));
        l8.add(iniItem(context,"t_9_8", "templates/img_number_9/template8.json", 9));
        l8.add(iniItem(context,"t_9_5", "templates/img_number_9/template5.json", 9));
        l8.add(iniItem(context,"t_9_6", "templates/img_number_9/template6.json", 9));


        puzzles.add(l8);


        List<PuzzleRes> l9 = new ArrayList<PuzzleRes>();
        l9.add(iniItem(context, "t_10_1", "templates/img_number_10/template1.json", 10));
        l9.add(iniItem(context, "t_10_4", "templates/img_number_10/template4.json", 10));
        l9.add(iniItem(context, "t_10_10", "templates/img_number_10/template10.json", 10));
        l9.add(iniItem(context, "t_10_14", "templates/img_number_10/template14.json", 10));
        l9.add(iniItem(context, "t_10_13", "templates/img_number_10/template13.json", 10));
        l9.add(iniItem(context, "t_10_11", "templates/img_number_10/template11.json", 10));
        l9.add(iniItem(context, "t_10_12", "templates/img_number_10/template12.json", 10));
        l9.add(iniItem(context, "t_10_2", "templates/img_number_10/template2.json", 10));
        l9.add(iniItem(context, "t_10_3", "templates/img_number_10/template3.json", 10));
        l9.add(iniItem(context, "t_10_5", "templates/img_number_10/template5.json", 10));
        l9.add(iniItem(context, "t_10_6", "templates/img_number_10/template6.json", 10));
        l9.add(iniItem(context, "t_10_7", "templates/img_number_10/template7.json", 10));
        l9.add(iniItem(context, "t_10_8", "templates/img_number_10/template8.json", 10));
        l9.add(iniItem(context, "t_10_9", "templates/img_number_10/template9.json", 10));


        puzzles.add(l9);



        List<PuzzleRes> l10 = new ArrayList<PuzzleRes>();
        l10.add(iniItem(context, "t_11_1", "templates/img_number_11/template1.json", 11));
        l10.add(iniItem(context, "t_11_5", "templates/img_number_11/template5.json", 11));
        l10.add(iniItem(context, "t_11_6", "templates/img_number_11/template6.json", 11));
        l10.add(iniItem(context, "t_11_9", "templates/img_number_11/template9.json", 11));
        l10.add(iniItem(context, "t_11_10", "templates/img_number_11/template10.json", 11));
        l10.add(iniItem(context, "t_11_2", "templates/img_number_11/template2.json", 11));
        l10.add(iniItem(context, "t_11_3", "templates/img_number_11/template3.json", 11));
        l10.add(iniItem(context, "t_11_4", "templates/img_number_11/template4.json", 11));
        l10.add(iniItem(context, "t_11_7", "templates/img_number_11/template7.json", 11));
        l10.add(iniItem(context, "t_11_8", "templates/img_number_11/template8.json", 11));

        puzzles.add(l10);


        List<PuzzleRes> l11 = new ArrayList<PuzzleRes>();
        l11.add(iniItem(context, "t_12_2", "templates/img_number_12/template2.json", 12));
        l11.add(iniItem(context, "t_12_1", "templates/img_number_12/template1.json", 12));
        l11.add(iniItem(context, "t_12_8", "templates/img_number_12/template8.json", 12));
        l11.add(iniItem(context, "t_12_11", "templates/img_number_12/template11.json", 12));
        l11.add(iniItem(context, "t_12_12", "templates/img_number_12/template12.json", 12));
        l11.add(iniItem(context, "t_12_6", "templates/img_number_12/template6.json", 12));
        l11.add(iniItem(context, "t_12_3", "templates/img_number_12/template3.json", 12));
        l11.add(iniItem(context, "t_12_4", "templates/img_number_12/template4.json", 12));
        l11.add(iniItem(context, "t_12_5", "templates/img_number_12/template5.json", 12));
        l11.add(iniItem(context, "t_12_7", "templates/img_number_12/template7.json", 12));
        l11.add(iniItem(context, "t_12_9", "templates/img_number_12/template9.json", 12));
        l11.add(iniItem(context, "t_12_10", "templates/img_number_12/template10.json", 12));

        puzzles.add(l11);


        List<PuzzleRes> l12 = new ArrayList<PuzzleRes>();
        l12.add(iniItem(context,"t_13_1", "templates/img_number_13/template1.json", 13));
        l12.add(iniItem(context,"t_13_10", "templates/img_number_13/template10.json", 13));
        l12.add(iniItem(context,"t_13_8", "templates/img_number_13/template8.json", 13));
        l12.add(iniItem(context,"t_13_6", "templates/img_number_13/template6.json", 13));
        l12.add(iniItem(context,"t_13_9", "templates/img_number_13/template9.json", 13));
        l12.add(iniItem(context,"t_13_2", "templates/img_number_13/template2.json", 13));
        l12.add(iniItem(context,"t_13_3", "templates/img_number_13/template3.json", 13));
        l12.add(iniItem(context,"t_13_4", "templates/img_number_13/template4.json", 13));
        l12.add(iniItem(context,"t_13_5", "templates/img_number_13/template5.json", 13));
        l12.add(iniItem(context,"t_13_7", "templates/img_number_13/template7.json", 13));

        puzzles.add(l12);

        List<PuzzleRes> l13 = new ArrayList<PuzzleRes>();
        l13.add(iniItem(context,"t_14_1", "templates/img_number_14/template1.json", 14));
        l13.add(iniItem(context,"t_14_6", "templates/img_number_14/template6.json", 14));
        l13.add(iniItem(context,"t_14_7", "templates/img_number_14/template7.json", 14));
        l13.add(iniItem(context,"t_14_8", "templates/img_number_14/template8.json", 14));
        l13.add(iniItem(context,"t_14_9", "templates/img_number_14/template9.json", 14));
        l13.add(iniItem(context,"t_14_2", "templates/img_number_14/template2.json", 14));
        l13.add(iniItem(context,"t_14_3", "templates/img_number_14/template3.json", 14));
        l13.add(iniItem(context,"t_14_4", "templates/img_number_14/template4.json", 14));
        l13.add(iniItem(context,"t_14_5", "templates/img_number_14/template5.json", 14));

        puzzles.add(l13);


        List<PuzzleRes> l14 = new ArrayList<PuzzleRes>();
        l14.add(iniItem(context,"t_15_1", "templates/img_number_15/template1.json", 15));
        l14.add(iniItem(context,"t_15_10", "templates/img_number_15/template10.json", 15));
        l14.add(iniItem(context,"t_15_5", "templates/img_number_15/template5.json", 15));
        l14.add(iniItem(context,"t_15_6", "templates/img_number_15/template6.json", 15));
        l14.add(iniItem(context,"t_15_9", "templates/img_number_15/template9.json", 15));
        l14.add(iniItem(context,"t_15_2", "templates/img_number_15/template2.json", 15));
        l14.add(iniItem(context,"t_15_3", "templates/img_number_15/template3.json", 15));
        l14.add(iniItem(context,"t_15_4", "templates/img_number_15/template4.json", 15));
        l14.add(iniItem(context,"t_15_7", "templates/img_number_15/template7.json", 15));
        l14.add(iniItem(context,"t_15_8", "templates/img_number_15/template8.json", 15));

        puzzles.add(l14);


        List<PuzzleRes> l15 = new ArrayList<PuzzleRes>();
        l15.add(iniItem(context,"t_16_8", "templates/img_number_16/template8.json", 16));
        l15.add(iniItem(context,"t_16_4", "templates/img_number_16/template4.json", 16));
        l15.add(iniItem(context,"t_16_9", "templates/img_number_16/template9.json", 16));
        l15.add(iniItem(context,"t_16_5", "templates/img_number_16/template5.json", 16));
        l15.add(iniItem(context,"t_16_1", "templates/img_number_16/template1.json", 16));
        l15.add(iniItem(context,"t_16_2", "templates/img_number_16/template2.json", 16));
        l15.add(iniItem(context,"t_16_3", "templates/img_number_16/template3.json", 16));
        l15.add(iniItem(context,"t_16_6", "templates/img_number_16/template6.json", 16));
        l15.add(iniItem(context,"t_16_7", "templates/img_number_16/template7.json", 16));

        puzzles.add(l15);

        List<PuzzleRes> l16 = new ArrayList<PuzzleRes>();
        l16.add(iniItem(context,"t_17_7", "templates/img_number_17/template7.json", 17));
        l16.add(iniItem(context,"t_17_8", "templates/img_number_17/template8.json", 17));
        l16.add(iniItem(context,"t_17_6", "templates/img_number_17/template6.json", 17));
        l16.add(iniItem(context,"t_17_9", "templates/img_number_17/template9.json", 17));
        l16.add(iniItem(context,"t_17_10", "templates/img_number_17/template10.json", 17));
        l16.add(iniItem(context,"t_17_1", "templates/img_number_17/template1.json", 17));
        l16.add(iniItem(context,"t_17_2", "templates/img_number_17/template2.json", 17));
        l16.add(iniItem(context,"t_17_3", "templates/img_number_17/template3.json", 17));
        l16.add(iniItem(context,"t_17_4", "templates/img_number_17/template4.json", 17));
        l16.add(iniItem(context,"t_17_5", "templates/img_number_17/template5.json", 17));

        puzzles.add(l16);

        List<PuzzleRes> l17 = new ArrayList<PuzzleRes>();
        l17.add(iniItem(context,"t_18_3", "templates/img_number_18/template3.json", 18));
        l17.add(iniItem(context,"t_18_1", "templates/img_number_18/template1.json", 18));
        l17.add(iniItem(context,"t_18_6", "templates/img_number_18/template6.json", 18));
        l17.add(iniItem(context,"t_18_4", "templates/img_number_18/template4.json", 18));
        l17.add(iniItem(context,"t_18_2", "templates/img_number_18/template2.json", 18));
        l17.add(iniItem(context,"t_18_5", "templates/img_number_18/template5.json", 18));

        puzzles.add(l17);

        List<PuzzleRes> l18 = new ArrayList<PuzzleRes>();
        l18.add(iniItem(context,"t_19_5", "templates/img_number_19/template5.json", 19));
        l18.add(iniItem(context,"t_19_1", "templates/img_number_19/template1.json", 19));
        l18.add(iniItem(context,"t_19_2", "templates/img_number_19/template2.json", 19));
        l18.add(iniItem(context,"t_19_3", "templates/img_number_19/template3.json", 19));
        l18.add(iniItem(context,"t_19_4", "templates/img_number_19/template4.json", 19));

        puzzles.add(l18);


        List<PuzzleRes> l19 = new ArrayList<PuzzleRes>();
        l19.add(iniItem(context,"t_20_10", "templates/img_number_20/template10.json", 20));
        l19.add(iniItem(context,"t_20_8", "templates/img_number_20/template8.json", 20));
        l19.add(iniItem(context,"t_20_5", "templates/img_number_20/template5.json", 20));
        l19.add(iniItem(context,"t_20_1", "templates/img_number_20/template1.json", 20));
        l19.add(iniItem(context,"t_20_6", "templates/img_number_20/template6.json", 20));
        l19.add(iniItem(context,"t_20_7", "templates/img_number_20/template7.json", 20));
        l19.add(iniItem(context,"t_20_2", "templates/img_number_20/template2.json", 20));
        l19.add(iniItem(context,"t_20_3", "templates/img_number_20/template3.json", 20));
        l19.add(iniItem(context,"t_20_4", "templates/img_number_20/template4.json", 20));

        // This is the list for 20 images at index 19, the last list present while the tasks run.
        // The single-level combinations ask for at most 20 images per quadrant, so they stay
        // within these asset lists.
        puzzles.add(l19);


        // Core and maximum pool size are both twice the processor count. With an unbounded queue,
        // tasks beyond that wait in the queue instead of being rejected.
        int cpuNumbers = Runtime.getRuntime().availableProcessors();
        ExecutorService pool = new ThreadPoolExecutor(cpuNumbers*2,cpuNumbers*2,60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),new ThreadPoolExecutor.CallerRunsPolicy());
        List<Future<Void>> futures = new ArrayList<>();

        // One slot per count from 21 to 100, at index count-21. Each task writes only its own
        // slot, so no two tasks write to the same place.
        ArrayList<PuzzleRes>[] puzzleSelf = new ArrayList[80];
        int i;
            // Submits 80 tasks, one per count from 21 to 100. Each task captures its count in a
            // final local for the lambda.
            for (i = 21; i <= 100; i++) {
                final int imageNumber = i;
                // Builds every generated template for one count. Counts up to 80 get up to 15
                // single-index and 5 sliding-window quadrant combinations. Counts above 80 get up
                // to 5 nested combinations, plus a grid when it fills exactly. Every count then
                // gets one ChipPuzzleRes and one Chip2PuzzleRes, added last.
                Callable<Void> task = ()->{
                    List<PuzzleRes> l20 = new ArrayList<PuzzleRes>();
                    long time1 = System.currentTimeMillis();
                    // selectTemp runs from 0 to 14. An instance is kept only when all four
                    // quadrant lists have at least selectTemp+1 qualifying templates.
                    if (imageNumber <= 80) for (int l = 0; l < 15; l ++){
                        CombinedChipPuzzleRes combinedChipPuzzleRes = new CombinedChipPuzzleRes();
                        combinedChipPuzzleRes.setSelectTemp(l);
                        combinedChipPuzzleRes.setImageNumber(imageNumber);
                        combinedChipPuzzleRes.loadDataFromFile();
                        if(combinedChipPuzzleRes.getJsonObject()!=null) {
                            l20.add(iniItem(combinedChipPuzzleRes, context, imageNumber));
                        }
                    }

                    // Each combination is loaded before iniItem so the null check can drop the
                    // ones that failed; iniItem's own load call then does nothing.
                    if (imageNumber <= 80) for (int l = 0; l < 20; l +=4){
                        CombinedChip2PuzzleRes combinedChipPuzzleRes = new CombinedChip2PuzzleRes();
                        combinedChipPuzzleRes.setStartTemp(l);
                        combinedChipPuzzleRes.setImageNumber(imageNumber);
                        combinedChipPuzzleRes.loadDataFromFile();
                        if(combinedChipPuzzleRes.getJsonObject()!=null) {
                            l20.add(iniItem(combinedChipPuzzleRes, context, imageNumber));
                        }

                    }

                    // For 81 to 100 images the quadrants hold 20 to 25 images each. The lists for
                    // 21 to 25 are appended only after all tasks finish, so this kind splits once
                    // more and looks up the lists for 5 to 7 images.
                    if (imageNumber > 80) for (int l = 0; l < 5; l ++){
                        CombinedChip3PuzzleRes combinedChipPuzzleRes = new CombinedChip3PuzzleRes();
                        combinedChipPuzzleRes.setStartTemp(l);
                        combinedChipPuzzleRes.setImageNumber(imageNumber);
                        combinedChipPuzzleRes.loadDataFromFile();
                        if(combinedChipPuzzleRes.getJsonObject()!=null) {
                            l20.add(iniItem(combinedChipPuzzleRes, context, imageNumber));
                        }

                    }

                    // Uses the same rows and cols rule as GridPuzzleRes. In this range only 81,
                    // 90, 99 and 100 pass the exact-fill test.
                    int rows = (int) Math.sqrt(imageNumber);
                    int cols = (int) Math.ceil(imageNumber / (double) rows);
                    // 网格模板只用于超过 80 张且能排满网格的情况
                    if (imageNumber > 80 && rows * cols == imageNumber) {
                        GridPuzzleRes puzzleRes = new GridPuzzleRes();
                        l20.add(iniItem(puzzleRes,context,imageNumber));
                    }
                    // The layout is generated on the worker thread by iniItem's loadDataFromFile.
                    // Unlike the combined kinds, these are added without a null check.
                    ChipPuzzleRes chipPuzzleRes = new ChipPuzzleRes();
                    l20.add(iniItem(chipPuzzleRes,context,imageNumber));

                    Chip2PuzzleRes chip2PuzzleRes = new Chip2PuzzleRes();
                    l20.add(iniItem(chip2PuzzleRes,context,imageNumber));

                    // Copies l20 into this task's own slot. An exception before this point leaves
                    // the slot null.
                    puzzleSelf[imageNumber - 21] = new ArrayList<>(l20);
                    return null;
                };
                futures.add(pool.submit(task));
            }

        // get waits for each task in submission order, and its return also makes that task's slot
        // write visible to this thread. A failed task's exception is printed and loading goes on.
        for (Future<Void> future : futures){
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        // Called only after every task has been waited for; it lets the worker threads exit.
        pool.shutdown();

        // Appends the lists for 21 to 100 in count order. A null slot is skipped with no
        // placeholder, so every later list moves down one index and getPuzzleRess then maps each
        // count above it to the next count's list.
        for (ArrayList<PuzzleRes> puzzleRes : puzzleSelf){
            if (puzzleRes!= null)
                puzzles.add(puzzleRes);
        }

    }
    /**
     * Records whether addOriginTemplate has run since the last removal.
     */
    private boolean isAddOriginTemplate = false;
    /**
     * Puts one extra asset template at the front of the one-image list. Each call inserts another
     * copy, but the flag only records that at least one was added.
     */
    public void addOriginTemplate(){
        isAddOriginTemplate = true;
        List<PuzzleRes> l0 = puzzles.get(0);
        l0.add(0, iniItem(context,"t_1_87", "templates/img_number_1/template87.json", 1));
    }
    /**
     * Removes the front entry of the one-image list at most once per add. After two adds one copy
     * remains, and a second call does nothing.
     */
    public void removeOriginTemplate(){
        if (isAddOriginTemplate){
            isAddOriginTemplate = false;
            List<PuzzleRes> l0 = puzzles.get(0);
            l0.remove(0);
        }
    }

    /**
     * Number of count lists, which is 100 when every generation task succeeded.
     */
    @Override
    public int getCount() {
        return puzzles.size();
    }

    /**
     * Maps an image count to its list: 0 is treated as 1, and counts past the last list get the
     * last list. Example: with all 100 lists, 150 returns the list for 100 images.
     */
    public List<PuzzleRes> getPuzzleRess(int imageCount) {
        if(imageCount == 0) imageCount=1;
        int index = imageCount - 1;
        if (index >= puzzles.size())
            index = puzzles.size() - 1;
        return puzzles.get(index);
    }

    /**
     * Lookup by name is not served by this manager; it returns null, as the index overload does.
     */
    @Override
    public WBRes getRes(String flag) {
        return null;
    }

    @Override
    public WBRes getRes(int index) {
        return null;
    }

    /**
     * Always answers false, whatever name is given.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }
}
