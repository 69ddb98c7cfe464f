#!/bin/bash
# Writes the game's placeholder sounds: a short silence each, at the paths the code names
# (tools/sounds.txt). Needs Debian's sox (with libsox-fmt-base for .ogg). Run from the project root.
while read -r path; do
  [ -z "$path" ] || [ "${path#\#}" != "$path" ] && continue
  mkdir -p "src/main/assets/$(dirname "$path")"
  sox -n -r 22050 -c 1 "src/main/assets/$path" trim 0 0.2
done < tools/sounds.txt
# the durations PlatformBridge reads at start (name;millis)
grep -v '^#' tools/sounds.txt | sed '/^$/d; s/$/;200/' > src/main/assets/audioDurationMapping.csv
