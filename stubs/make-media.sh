#!/usr/bin/env bash
# Makes the stand-in backend's audio in stubs/data/media (committed; run again only to change it).
# Needs the Debian packages sox, libsox-fmt-mp3 and espeak-ng. All files: MP3, 22050 Hz mono, 24 kbit/s.
set -euo pipefail
cd "$(dirname "$0")/data/media"
enc() { local out=$1 in=$2; shift 2; sox "$in" -r 22050 -c 1 -C 24 "$out" "$@"; }
say() { espeak-ng -s 150 -w /tmp/stub-say.wav "$2"; enc "$1" /tmp/stub-say.wav; }
notes() { local out=$1 kind=$2; shift 2; local args=(); for n in "$@"; do args+=(synth 0.45 "$kind" "$n" fade 0 0.45 0.1 :); done
          unset 'args[${#args[@]}-1]'; enc "$out" -n "${args[@]}"; }
notes track-101.mp3 pluck  C4 E4 G4 C5 G4 E4 C4 G3 C4 E4 G4 C5
notes track-102.mp3 pluck  A3 C4 E4 A4 G4 E4 D4 C4 A3 E4 A4 E4
notes track-103.mp3 sine   D4 F#4 A4 D5 A4 F#4 E4 D4 A3 D4 F#4 D4
notes track-104.mp3 square E3 G3 B3 E4 D4 B3 A3 G3 E3 B3 E4 E3
notes track-105.mp3 sine   G4 B4 D5 G5 D5 B4 A4 G4 D4 G4 B4 G4
notes track-106.mp3 square A2 C3 E3 A3 G3 E3 D3 C3 A2 E3 A3 A2
say episode-1001-1.mp3 "Morning Notes, episode one. Today: why the mountains make their own weather."
say episode-1001-2.mp3 "Morning Notes, episode two. Today: the history of the city's first radio tower."
say episode-1002-1.mp3 "Trail Talk. This week we walk the ridge trail and talk about early snow."
say episode-1003-1.mp3 "Kitchen Table Science. Why does bread rise? Let's find out together."
say episode-1004-1.mp3 "The Daily Minute. Sunny skies today, and the farmers market opens at nine."
say dj-1.mp3 "Welcome back. Here is more music, without the ads."
say dj-2.mp3 "Back to the live stream now."
say dj-3.mp3 "Here is something new from an artist you might not know yet."
say social-1.mp3 "New single out Friday. See you at the show."
for s in KMRV KCTY KATX KPDX; do say "bumper-$s.mp3" "$(echo $s | sed 's/./& /g') you are listening to the stream."; done
