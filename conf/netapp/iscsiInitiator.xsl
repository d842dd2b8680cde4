<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- iscsi-session-list-info: one record per iSCSI initiator session -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/iscsi-sessions/iscsi-session-info">R:naIscsiInitiator#<xsl:value-of select="$system"/>^<xsl:value-of select="initiator-nodename"/>
a:nodeName=<xsl:value-of select="initiator-nodename"/>
a:aliasName=<xsl:value-of select="initiator-aliasname"/>
a:isid=<xsl:value-of select="isid"/>
a:targetPortalGroup=<xsl:value-of select="target-portal-group-tag"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
