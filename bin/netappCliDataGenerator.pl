#!/usr/bin/perl
# netappCliDataGenerator.pl <filer> Cifs_Data|All_Raw_Data
#
# Collects the parts of a 7-Mode filer's migration report that only its command line gives,
# reached with "ssh <filer> <command>" (the login is the operator's ssh setup), into the probe's
# folder <RootDrive>/<site>/NetApp_<filer>/cli_data (RootDrive from conf/app.properties):
#   Cifs_Data     cifsRawData.dump: for each vFiler, "===== <vfiler>", its "cifs shares", "Output end"
#   All_Raw_Data  <site>_<filer>_customdata_<time>_10.txt.DONE: the output of a few configuration commands
# Exits 0 on success, non-zero when the filer can't be reached.
use strict;
use warnings;
use POSIX qw(strftime);

my ($filer, $part) = @ARGV;
die "usage: $0 <filer> Cifs_Data|All_Raw_Data\n" unless defined $part && $part =~ /^(Cifs_Data|All_Raw_Data)$/;

my $rootDrive;
open(my $settings, '<', 'conf/app.properties') or die "conf/app.properties: $!\n";
while (<$settings>) {
    $rootDrive = $1 if /^\s*RootDrive\s*[=:]\s*(.*?)\s*$/;
}
close($settings);

# The probe's folder: of the sites that have one for this filer, the one used last.
sub lastUse { my ($folder) = @_; my @ages = sort { $a <=> $b } map { -M $_ } ($folder, glob("$folder/*")); return $ages[0]; }
my ($probeFolder) = sort { lastUse($a) <=> lastUse($b) } grep { -d } glob("$rootDrive/*/NetApp_$filer");
die "No probe folder for $filer under $rootDrive\n" unless defined $probeFolder;
my ($site) = $probeFolder =~ m{([^/]+)/NetApp_[^/]+$};
my $cliData = "$probeFolder/cli_data";
mkdir($cliData) unless -d $cliData;

# The output lines of a command on the filer; dies when the filer can't be reached.
sub cli {
    my ($command) = @_;
    open(my $out, '-|', 'ssh', $filer, $command) or die "ssh: $!\n";
    my @lines = <$out>;
    close($out);
    die "Unable to reach $filer: ssh $command exited with " . ($? >> 8) . "\n" if $? != 0;
    return @lines;
}

if ($part eq 'Cifs_Data') {
    my @vfilers = map { /^(\S+)\s+running/ ? $1 : () } cli('vfiler status');
    @vfilers = ('vfiler0') unless @vfilers;
    my $dump = '';
    foreach my $vfiler (@vfilers) {
        my $command = ($vfiler eq 'vfiler0') ? 'cifs shares' : "vfiler run $vfiler cifs shares";
        $dump .= "===== $vfiler\n" . join('', grep { !/^=====/ } cli($command)) . "Output end\n";
    }
    open(my $file, '>', "$cliData/cifsRawData.dump") or die "$cliData/cifsRawData.dump: $!\n";
    print $file $dump;
    close($file);
} else {
    my $data = '';
    foreach my $command ('version', 'sysconfig', 'vfiler status', 'exportfs', 'cifs shares') {
        $data .= "===== $command\n" . join('', cli($command)) . "Output end\n";
    }
    my $name = "$cliData/${site}_${filer}_customdata_" . strftime('%Y%m%d%H%M%S', gmtime()) . '_10.txt';
    open(my $file, '>', $name) or die "$name: $!\n";
    print $file $data;
    close($file);
    rename($name, "$name.DONE") or die "$name.DONE: $!\n";
}
exit 0;
