/*
 * Runs the result-cover import from the command line. CSV lines become column-indexed rows, and
 * the later arguments become a code-to-id salary item map. Rows from index 3 on go in slices of
 * two to CalResultCoverImportTask jobs on two threads. The program waits on a latch sized to the
 * slice count, prints each job's result, then runs the clean-up task once.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.swc.hsas.business.cal.thread.CalResultCoverImportTask;
import kd.swc.hsas.business.task.ResultCoverImportRecordCleanTask;

/** Does the platform's part: imports the CSV args[0] in shards of two rows, then cleans up. */
public class ResultCoverImportExample {
    public static void main(String[] args) throws Exception {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Map<Integer, String> row = new HashMap<>(16);
            // The -1 limit keeps trailing empty cells, so a line such as "203," still gives an
            // empty column 1.
            for (String cell : line.split(",", -1)) {
                row.put(row.size(), cell);
            }
            rows.add(row);
        }
        Map<String, Map<String, String>> salaryItemMap = new HashMap<>(16);
        for (int i = 1; i < args.length; i++) {
            // Each argument is split at "=", so SI001=11 maps code SI001 to {id=11}; an argument
            // with nothing after "=" throws ArrayIndexOutOfBoundsException.
            salaryItemMap.put(args[i].split("=")[0], Collections.singletonMap("id", args[i].split("=")[1]));
        }
        // This is the ceiling of the data-row count over two. For example, 8 rows give (8 - 2) / 2
        // = 3 slices, [3,5), [5,7) and [7,8), with the last one cut short by Math.min. An empty
        // file gives -1, which the latch constructor rejects.
        int shards = (rows.size() - 2) / 2;
        CountDownLatch countDownLatch = new CountDownLatch(shards);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<Map<String, Object>>> results = new ArrayList<>(shards);
        for (int i = 0; i < shards; i++) {
            results.add(pool.submit(new CalResultCoverImportTask("trace", "1", i, countDownLatch, 2, 1L,
                salaryItemMap, rows.subList(3 + 2 * i, Math.min(rows.size(), 5 + 2 * i)), rows, true,
                new RequestContext())));
        }
        countDownLatch.await();
        for (Future<Map<String, Object>> result : results) {
            System.out.println(result.get());
        }
        pool.shutdown();
        new ResultCoverImportRecordCleanTask().execute(null, null);
    }
}
