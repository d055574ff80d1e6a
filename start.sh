#!/usr/bin/env bash
# Builds and starts the program (sample.Main) in a working directory: ./work unless one is given.
# The program keeps its Derby databases, derby.log and printer command files there. The stand-ins
# of stubs/bin (fiscal printer programs, T-Calc.exe) are put first on the PATH. BUILD_DIR builds
# into another folder than 001_sample/target.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
work=$(mkdir -p "${1:-$root/work}" && cd "${1:-$root/work}" && pwd)
build=${BUILD_DIR:-$root/001_sample/target}
mvn -q -B -f "$root/pom.xml" -pl 001_sample -am package -Dmaven.test.skip=true -Dbuild.dir="$build"
cp=$(cat "$build/classpath.txt")
fx=$(tr ':' '\n' <<< "$cp" | grep '/org/openjfx/' | paste -sd: -)
rest=$(tr ':' '\n' <<< "$cp" | grep -v '/org/openjfx/' | paste -sd: -)
cd "$work"
export PATH="$root/stubs/bin:$PATH"
exec java --module-path "$fx" --add-modules javafx.controls,javafx.fxml,javafx.swing \
    --add-exports javafx.base/com.sun.javafx.event=ALL-UNNAMED \
    -Dinternet.probe.host="${INTERNET_PROBE_HOST:-127.0.0.1}" \
    -Danymenu.url="${ANYMENU_URL:-http://127.0.0.1:8089}" \
    -cp "$build/classes:$rest" sample.Main
