#!/usr/bin/env bash
# Builds the app and its tests, then runs the given main class on the test class path:
#   tools/run.sh com.syvovik.queqboard.scb.Start [Activity] [actions...]   (the app in Robolectric)
#   tools/run.sh stubs.QueueServer [port] [data file]                       (the queue server stand-in)
# QUEQBOARD_SERVER=http://127.0.0.1:PORT points the app's HTTP and socket calls at the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
# ExoPlayer reads raw clips through FileDescriptor.fd, which Java 17 keeps closed unless opened.
props=(-Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED)
if [ -n "${QUEQBOARD_SERVER:-}" ]; then props+=("-Dqueqboard.server=$QUEQBOARD_SERVER"); fi
exec java "${props[@]}" -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" "$@"
